/*
 * Downloads an image over HTTP into memory, and writes and reads image bytes as files in a picture
 * folder that the constructor creates under SystemUtility.SD_SAVE_PIC_PATH. downloadResource
 * builds a new DefaultHttpClient for each call. It routes that client through a fixed proxy when
 * getNetTypeName reports "cmwap", then reads the body in 1024-byte chunks until end of stream or
 * until cancel sets isStop. cancel shuts down that client and closes the response stream; it runs
 * at the end of every download and can also be called from another thread to stop one. saveImage
 * and readImage use the same folder, so bytes stored under a name can be read back under that
 * name.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadImageData {

    private DefaultHttpClient httpClient;

    private InputStream inputstream;
    
    private ByteArrayBuffer buffer;
    
    private String imageUrl;
    
    private String imageName;
    
    /**
     * Set by cancel; the read loop in downloadResource tests it after every read, so a cancel from
     * another thread ends the download at the next chunk.
     */
    private boolean isStop = false;
    
    /**
     * Directory of saved pictures, ending in a separator so a file name can be appended directly.
     */
    private String path;
    
    private Context context;
    
    private final static Log LOG = Log.getLog();
    
    public DownloadImageData(Context mContext){
        context = mContext;
        MainApplication mainApplication  = (MainApplication)context.getApplicationContext();
        path =  SystemUtility.SD_SAVE_PIC_PATH + File.separator + "pic_alarm" + File.separator;
        File photo = new File(path);
        // mkdirs also creates missing parent folders; its result is not checked here.
        if(!photo.exists()){
            photo.mkdirs();
        }
    }
    
    
    public  byte[] downloadResource(String imageNameStr, String imageUrlStr )
    {
        try {
            imageUrl = imageUrlStr;
            imageName = imageNameStr;
            // Reset on each call so that a cancel from an earlier download does not stop this one
            // at once and an earlier buffer is not returned again.
            isStop = false;
            buffer = null;
            HttpGet request = new HttpGet(imageUrl);
            httpClient =new DefaultHttpClient();
            String mNetType = getNetTypeName();
            // The name from getNetTypeName decides whether requests go through the fixed HTTP proxy set
            // below.
            boolean isWap = (mNetType != null)&&mNetType.equals("cmwap");
            
            if (isWap)
            {
                HttpHost proxyHttpHost = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY,
                        proxyHttpHost);
            }
            // Timeouts are in milliseconds: 5 seconds to connect, 60 seconds of silence while
            // reading.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),5000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
            HttpResponse response = httpClient.execute(request);
            // Only status 200 fills buffer; any other status leaves it null, the toByteArray call
            // below then throws, and the catch path ends with a null return.
            if(response.getStatusLine().getStatusCode() == 200){
                inputstream = response.getEntity().getContent();
                if (inputstream != null) {   
                 response.getEntity().getContentLength();
                   buffer = new ByteArrayBuffer(1024);
                   byte[] readBuf = new byte[1024];
                   int len = -1;
                   while ((len = inputstream.read(readBuf)) != -1 && !isStop) {
                    buffer.append(readBuf, 0, len); 
                  }
                 }
                 // Releases the connection as soon as the body is read; the finally block calls
                 // cancel again, which then only closes the stream because httpClient is already
                 // null.
                 cancel();
            }
            return buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cancel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Synchronized so a call from another thread does not interleave with the cleanup at the end
     * of downloadResource; nulling httpClient makes a repeated call skip the shutdown.
     */
    public synchronized void cancel() throws IOException {
        if (httpClient != null) {
            isStop = true;
            httpClient.getConnectionManager().shutdown(); 
            httpClient = null;
        }
        if (inputstream != null) {
            inputstream.close();
        }
       
    }
    
    /**
     * Writes imgBuffer to the picture folder under imageName and replaces any earlier content,
     * since the stream is opened without append; errors are printed and swallowed, so the caller
     * gets no failure signal.
     */
    public void saveImage(String imageName ,byte[] imgBuffer){
        try {
            File photo = new File(path + imageName);
            if(!photo.exists())
            {
                photo.createNewFile();
            }
            FileOutputStream ou = new FileOutputStream(photo);
            try {
                ou.write(imgBuffer);
            } finally {
                ou.close();
            }
            LOG.v("---------------------------保存图片成功------------------");
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    /**
     * Returns null when the file is absent, otherwise the whole file gathered in 1024-byte chunks
     * from the folder saveImage writes to.
     */
    public byte[] readImage(String imageName) throws IOException{   
        File photo = new File(path + imageName);
        if(!photo.exists())
        {
            return null;
        }
        InputStream inStream = null;   
        inStream = new FileInputStream( photo);   
        ByteArrayBuffer bBuffer = new ByteArrayBuffer(1024);
        byte[] readBuf = new byte[1024];
        int len = -1;
        while ((len = inStream.read(readBuf)) != -1) {
         bBuffer.append(readBuf, 0, len); 
        }
        inStream.close();   
        return  bBuffer.toByteArray();  
    } 
    /**
     * Unlike saveImage and readImage, the argument is used as a complete path, not as a name
     * inside the picture folder; the result only says whether that file exists.
     */
    public boolean compare(String imageName){
        File photo = new File(imageName);
        if(!photo.exists())
        {
            return false;
        }     
        return true;
    }
    
    /**
     * Returns null with no active network, the type name for Wi-Fi, and otherwise the network's
     * extra info, which for mobile data is the access point name that downloadResource compares.
     */
    public  String getNetTypeName()
    {
        String type = null;
        ConnectivityManager ConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = ConnectMgr.getActiveNetworkInfo();
        if (netInfo != null)
        {
            int netType = netInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI)
            {
                type = netInfo.getTypeName();
            }
            else
            {
                type = netInfo.getExtraInfo();
            }
        }
        return type;
    }
        
}
