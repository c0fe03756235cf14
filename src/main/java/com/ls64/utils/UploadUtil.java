/*
 * Sends files to a server as multipart HTTP POSTs. uploadFile adds the file under uploadify
 * together with text parts for upload type, order number, user name and module. It then reads a
 * JSON reply and turns it into a map whose result entry holds a message, plus filepath and
 * filename entries on success. uploadFile2 sends one file part named data and prints the response
 * line and entity details to standard output. Each method builds its own DefaultHttpClient and
 * shuts its connection manager down in finally.
 */
package com.ls64.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**   
 * http request 
 */   
public class UploadUtil {    
    private static final int TIME_OUT = 100000000; // 超时   
    private static final String CHARSET = "utf-8"; // 设置编码   
    public static final String SUCCESS="1";//成功   
    public static final String FAILURE="0";   
    private static final String TAG = "uploadFile";
    
    public static Map<String, String> uploadFile(String actionUrl, String srcPath,String module,String orderno,String username) {   
    	Map<String, String> fileMap = new HashMap<String, String>();
    	
        HttpClient httpclient = new DefaultHttpClient();
        
        try {
          HttpPost httppost = new HttpPost(actionUrl);
          
          // FileBody does not read the file here; a missing file surfaces when the request is
          // written and lands in the catch below, leaving the map empty.
          FileBody bin = new FileBody(new File(srcPath));
          MultipartEntity reqEntity = new MultipartEntity();
          reqEntity.addPart("uploadify", bin);//uploadify为后台接收文件的参数名
          reqEntity.addPart("uploadtype", new StringBody("app"));//app
          reqEntity.addPart("orderno", new StringBody(orderno));//orderno
          reqEntity.addPart("username", new StringBody(username));//username
          reqEntity.addPart("module", new StringBody(module));//module
          httppost.setEntity(reqEntity); 
          
          // 发送请求并等待响应   
          HttpResponse response = httpclient.execute(httppost);
          
          
          // 解析返回码
          int statusCode = response.getStatusLine().getStatusCode();
          // 取出应答字符串
          if(statusCode == HttpStatus.SC_OK){
	          // A non-200 status, a 200 with no body, or any exception, including a JSONException,
	          // returns the map with no entries, so callers must allow for a missing result key.
	          HttpEntity resEntity = response.getEntity();
	          if(resEntity != null){
		          String out = EntityUtils.toString(resEntity,"UTF-8");
		          //解析上传文件返回的json串	          
		          JSONObject uploadFileObj = new JSONObject(out);

		          // getString throws when result or message is absent, while optString returns an
		          // empty string, so a reply lacking fileurl or filename is treated as a failure
		          // rather than an error.
		          String result = uploadFileObj.getString("result");
		          String message = uploadFileObj.getString("message");
		          String fileurl = uploadFileObj.optString("fileurl");
		          String fileName = uploadFileObj.optString("filename");
		          
		          // Success needs result to be "true" and both fileurl and filename non-empty.
		          // Example: {"result":"true","message":"ok","fileurl":"","filename":"a.jpg"}
		          // falls to the last branch and reports failure with the message.
		          if("true".equals(result)&&!"".equals(fileurl)&&!"".equals(fileName)){
		        	  //上传成功
		        	  fileMap.put("filepath", fileurl);
		        	  fileMap.put("filename", fileName);
		        	  fileMap.put("result", "\u4e0a\u4f20\u6210\u529f");
		        	  
		          }else if("false".equals(result)&&"module\u4e0d\u80fd\u4e3a\u7a7a".equals(message)){
		        	  //module不能为空
		        	  fileMap.put("result", "module\u4e0d\u80fd\u4e3a\u7a7a");
		          }else{
		        	  //上传失败
		        	  fileMap.put("result", "\u4e0a\u4f20\u5931\u8d25:"+message);
		          }
		          
	          }
          }
             	  
        } catch (Exception e) {
          e.printStackTrace();
          Log.e("uploadfile error", e.toString());
        } finally {
          try {
            // Errors from shutdown are swallowed so they cannot replace the map being returned.
            httpclient.getConnectionManager().shutdown();
          } catch (Exception ignore) {
    
          }
        }
        return fileMap;
    }   
      
    
    
    public static Map<String, String> uploadFile2(String actionUrl, String srcPath) {   
        Map<String, String> fileMap = new HashMap<String, String>();
        
        FileBody bin = null;   
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(actionUrl);
        // With a null srcPath the part is left null, and the request goes without it.
        if(srcPath!=null)bin = new FileBody(new File(srcPath));
        
        try {
            // Only UnsupportedEncodingException and IOException are caught; a runtime exception
            // propagates to the caller, though finally still shuts the client down.
            MultipartEntity reqEntity = new MultipartEntity();
            if(bin!=null)reqEntity.addPart("data", bin);   
            httppost.setEntity(reqEntity);   
  
            System.out.println("\u6267\u884c: " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("statusCode is "+ response.getStatusLine().getStatusCode());
            HttpEntity resEntity = response.getEntity();
  
            System.out.println("----------------------------------------");
            System.out.println(response.getStatusLine());
            if (resEntity != null) {
                System.out.println("\u8fd4\u56de\u957f\u5ea6: " + resEntity.getContentLength());
                System.out.println("\u8fd4\u56de\u7c7b\u578b: " + resEntity.getContentType());
                InputStream in = resEntity.getContent();
                System.out.println("in is "+ in);    
            }
            if (resEntity != null) {
                // Consuming the entity releases the connection; the client is shut down below.
                resEntity.consumeContent();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        
        return fileMap;   
    }   
}
