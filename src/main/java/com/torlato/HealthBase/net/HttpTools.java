/*
 * Sends one local file as a multipart POST to UrlsBase.server(...) plus the action path. It
 * returns a TypeMap holding "isSuccess" and "msg". postImg and postVoice differ only in the file
 * part's declared content type and in their failure text. Only HTTP 200 counts as success, and
 * then msg is the response body. Any other status, or any exception, gives false with the failure
 * text, so no exception leaves these methods.
 */
package com.torlato.HealthBase.net;

import android.text.TextUtils;

import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.utils.LogTool;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpTools {
	private static LogTool log = new LogTool(HttpTools.class);
	
	/**
	 * 图片上传接口
	 */
    public static TypeMap<String, Object> postImg(String action, String id, String imgPath){
        TypeMap<String, Object> retMap = new TypeMap<String, Object>();
        // Both locals start at failure values so the catch blocks can report them unchanged when a
        // request throws before the status check.
        String msg = "图片上传失败";
        boolean isSuccess = false;
        try {
            // Each call builds its own client, forcing HTTP/1.1.
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            
            HttpPost httpPost = new HttpPost(UrlsBase.server("https://upload.example") + action);
            MultipartEntity mpEntity = new MultipartEntity();//文件传输
            // The "type" part is sent only for a non-null, non-empty id; otherwise the request
            // carries the file part alone.
            if (!TextUtils.isEmpty(id)){
                ContentBody typeBody = new StringBody(id);
                mpEntity.addPart("type", typeBody);
            }
            // The file is not checked here; errors reading it surface during execute and are
            // caught below.
            File file = new File(imgPath);
            // The part is declared image/jpeg whatever the file actually contains.
            ContentBody fileBody = new FileBody(file, "image/jpeg");
            mpEntity.addPart("file", fileBody);
            httpPost.setEntity(mpEntity);
            log.verbose("ContentType " + mpEntity.getContentType());
            log.verbose("executing request " + httpPost.getRequestLine());
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // The body is read before the status is checked, so it is consumed either way but kept
            // only on 200.
            String resString = EntityUtils.toString(resEntity);
            log.verbose("server response = " + resString);
            StatusLine statusLine = response.getStatusLine();
            log.verbose("StatusLine = " + statusLine);
            // Only exactly 200 succeeds; a 201 or 204 is reported as a failure.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK){
                isSuccess = true;
                msg = resString;
            }else{
                isSuccess = false;
                msg = "图片上传失败";
            }
            retMap.put("msg", msg);
            retMap.put("isSuccess", isSuccess);
            // Releases the client's connections once the response has been handled.
            httpclient.getConnectionManager().shutdown();
            
        } catch (ClientProtocolException e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        } catch (IOException e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        } catch (Exception e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        }
        return retMap;
    }

    /**
     * Same request flow as postImg, with voice-specific failure text.
     */
    public static TypeMap<String, Object> postVoice(String action, String id, String imgPath){
        TypeMap<String, Object> retMap = new TypeMap<String, Object>();
        String msg = "语音上传失败";
        boolean isSuccess = false;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost httpPost = new HttpPost(UrlsBase.server("https://upload.example") + action);
            MultipartEntity mpEntity = new MultipartEntity();//文件传输
            if (!TextUtils.isEmpty(id)){
                ContentBody typeBody = new StringBody(id);
                mpEntity.addPart("type", typeBody);
            }
            File file = new File(imgPath);
            // No content type is given, so the library default for file bodies,
            // application/octet-stream, is sent.
            ContentBody fileBody = new FileBody(file);
            mpEntity.addPart("file", fileBody);
            httpPost.setEntity(mpEntity);
            log.verbose("ContentType " + mpEntity.getContentType());
            log.verbose("executing request " + httpPost.getRequestLine());
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            String resString = EntityUtils.toString(resEntity);
            log.verbose("server response = " + resString);
            StatusLine statusLine = response.getStatusLine();
            log.verbose("StatusLine = " + statusLine);
            if (statusLine.getStatusCode() == HttpStatus.SC_OK){
                isSuccess = true;
                msg = resString;
            }else{
                isSuccess = false;
                msg = "语音上传失败";
            }
            retMap.put("msg", msg);
            retMap.put("isSuccess", isSuccess);
            httpclient.getConnectionManager().shutdown();
            
        } catch (ClientProtocolException e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        } catch (IOException e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        } catch (Exception e){
            e.printStackTrace();
            retMap.put("isSuccess", isSuccess);
            retMap.put("msg", msg);
        }
        return retMap;
    }
    
}
