/*
 * Screen whose three buttons each send one asynchronous HTTP request through a single static
 * AsyncHttpClient and show the result in a long toast. One button posts a JSON token with an
 * Authorization header to the key-authorize URL. One sends a GET to the info URL. One posts nested
 * station-connect JSON holding an SSID, a password and the same token. Results arrive later on the
 * handler callbacks, so each click handler returns at once.
 */
package com.control;

import android.app.Activity;
import com.tech.util.StringUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belmemex.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MainActivity extends Activity {

    /**
     * Static, so one client serves every button and every instance of this activity. Headers added
     * to it stay on it for later requests and survive activity recreation.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    Button posButton;
    Button get;
    Button get_owner_key;
    private BaseAdapter adapter;
    private List<String> data;

    private final String json1 = "{\"Request\":{\"Station\":{\"Connect_Station\":{\"ssid\":\"nub\",\"password\":\"\",\"token\":" +
                                 "+\"1234567890123456789012345678901234567890\"}}}}";
    /**
     * Each URL is passed through StringUtil.servedUrl once, when the activity instance is
     * constructed, not on every click.
     */
    private final String url1 = StringUtil.servedUrl("http://192.168.4.1/config?command=wifi");
    private final String urlget = StringUtil.servedUrl("http://192.168.4.1/client?command=info");
    private final String urlget_owner_key = StringUtil.servedUrl("http://iot.espressif.cn/v1/key/authorize/");
    /**
     * The same 40-character token goes into both POST bodies, so the authorize request and the
     * station-connect request carry matching values.
     */
    private final String random_token = "1234567890123456789012345678901234567890";
    private final String user_keyString = "YOUR_USER_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The casts need the ids in R.layout.main to be Buttons, and this must run after
        // setContentView, or findViewById finds nothing.
        posButton = (Button) this.findViewById(R.id.post);
        get = (Button) this.findViewById(R.id.get);
        get_owner_key= (Button) this.findViewById(R.id.getowner_key);
        get_owner_key.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    JSONObject jsonobj=new JSONObject();
                    jsonobj.put("token",random_token);
                    String json=jsonobj.toJSONString();
                    StringEntity entity = new StringEntity(json);
                    // The header is put on the shared client, so the GET and station POST made
                    // after this click also send it. Clicking again sets the same header name
                    // again instead of adding a second one.
                    client.addHeader("Authorization","token " + user_keyString);
                    client.post(getApplicationContext(),urlget_owner_key,entity, "application/json",new AsyncHttpResponseHandler(){

                        @Override
                        public void onSuccess(int statusCode, Header[]headers, byte[]responseBody) {
                            // The status code is joined to the body with no separator, so a 200
                            // reply reading {"x":1} shows as "rcv:200{"x":1}".
                            Toast.makeText(getApplicationContext(),"rcv:"+statusCode+new String(responseBody), Toast.LENGTH_LONG).show();
                            System.out.println(new String(responseBody));
                            Log.e("rcv:", new String(responseBody));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[]headers, byte[]responseBody,Throwable error) {
                            // the body is null when no response arrived
                            Toast.makeText(getApplicationContext(),"failure:"+(responseBody == null ? "" : new String(responseBody)), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    // The JSON build can throw JSONException, and the StringEntity constructor
                    // declares UnsupportedEncodingException. Either one only prints a stack trace,
                    // so the user sees no toast and no request is sent.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }




        });
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain GET with no body and no per-call headers beyond those already on the
                // shared client.
                client.get(urlget,new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Toast.makeText(getApplicationContext(),"rcv:"+new String(responseBody), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
                        Toast.makeText(getApplicationContext(),"failure:"+(responseBody == null ? "" : new String(responseBody)), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The JSON is built from the innermost object outward. The result is
                    // {"Request":{"Station":{"Connect_Station":{ssid, password, token}}}}.
                    JSONObject jsonobj0=new JSONObject();
                    jsonobj0.put("ssid","wifi198");
                    jsonobj0.put("password","YOUR_WIFI_PASSWORD");
                    jsonobj0.put("token",random_token);

                    JSONObject o0=new JSONObject();
                    o0.put("Connect_Station",jsonobj0);
                    JSONObject o1=new JSONObject();
                    o1.put("Station",o0);
                    JSONObject o2=new JSONObject();
                    o2.put("Request",o1);
                    String json=o2.toJSONString();
                    // The JSON text goes in as the body. The content type is passed to post
                    // separately rather than set on the entity.
                    StringEntity entity = new StringEntity(json);
                    client.post(getApplicationContext(),url1, entity, "application/json",new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Toast.makeText(getApplicationContext(),
                                    "rcv:"+new String(responseBody), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
                            Toast.makeText(getApplicationContext(),
                                    "failure:"+(responseBody == null ? "" : new String(responseBody)), Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh list with one fixed leading string, followed by every element of data in
     * order, then points data at it. data must already be non-null.
     */
    private void handleList(){
        List<String> newList = new ArrayList<String>();
        newList.add("\u02e2\ufffd\u00ba\ufffd\ufffd\ufffd\u04f5\ufffd\ufffd\ufffd\ufffd\ufffd");
        for(int i = 0; i < data.size(); i ++){
            newList.add(data.get(i));
        }
        // The old list is emptied before the field is reassigned, so anything still holding the
        // old reference sees an empty list. It does not see the new contents.
        data.clear();
        data = newList;
    }
}
