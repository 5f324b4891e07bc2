/*
 * Starts background fetch, sign-in and cache tasks for several photo sources, and downloads,
 * caches and decodes photo files. Each start method picks a task class and type constant from its
 * arguments and runs the task on a new thread, handing over the caller's Handler; source types
 * with no case start nothing. The two download methods share the cache layout from
 * getBaseDirBySourceType. They return an existing file without touching the network, and otherwise
 * fetch over HTTP, first asking Flickr or Facebook for a URL when none is given. decodeFile reads
 * a cached file at a reduced sample size and applies its EXIF orientation, and unzip extracts a
 * bundled archive once into external storage.
 */
package com.fennetia.pixall_free.datalayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;

import com.fennetia.pixall_free.R;
import com.fennetia.pixall_free.threadobject.BasicThreadObject;
import com.fennetia.pixall_free.threadobject.CheckAppCache;
import com.fennetia.pixall_free.threadobject.FetchCameraRoll;
import com.fennetia.pixall_free.threadobject.FetchFacebookAlbum;
import com.fennetia.pixall_free.threadobject.FetchFacebookComments;
import com.fennetia.pixall_free.threadobject.FetchFacebookFriendList;
import com.fennetia.pixall_free.threadobject.FetchFacebookLikes;
import com.fennetia.pixall_free.threadobject.FetchFlickrAlbum;
import com.fennetia.pixall_free.threadobject.FetchFlickrSharingList;
import com.fennetia.pixall_free.threadobject.FetchInstagramData;
import com.fennetia.pixall_free.threadobject.FetchTumblrAlbum;
import com.fennetia.pixall_free.threadobject.FetchTumblrFollowingList;
import com.fennetia.pixall_free.threadobject.FetchTwitterAlbum;
import com.fennetia.pixall_free.threadobject.FetchTwitterFollowingList;
import com.fennetia.pixall_free.threadobject.FlickrOAuthObject;
import com.fennetia.pixall_free.threadobject.SendImageWithBase64Str;
import com.fennetia.pixall_free.threadobject.TumblrOAuthObject;
import com.fennetia.pixall_free.threadobject.TwitterOAuthObject;
import com.fennetia.pixall_free.util.Constant;
import com.fennetia.pixall_free.util.MyWebServer;
import com.fennetia.pixall_free.util.NetworkController;
import com.fennetia.pixall_free.util.Request;
import com.fennetia.pixall_free.util.SharedData;
import com.facebook.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance. Its only instance state is the web server
 * kept by startWebService, while cache folders are held in static fields of Constant.
 */
public class DataController {
    private static final String LOG_TAG ="photoviewer.DataController";
    private static DataController instance = null;
    /**
     * Holds the server from the most recent startWebService call; a second call overwrites this
     * reference.
     */
    private MyWebServer myWebServer = null;
    /**
     * Chunk size for unzip. It must not exceed the 4096-byte buffer there, because each read asks
     * for up to BUFFER_SIZE bytes into that buffer.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Synchronized so that two threads calling at once cannot each create an instance. The
     * instance is built on first use and never reset here.
     */
    synchronized public static DataController getInstance(){
        if(instance == null)
            instance = new DataController();
        return instance;
    }
    // source types: 1 camera roll, 2 Facebook, 3 Flickr, 6 Tumblr, 7 Twitter, 8 Instagram
    public void startQueryData(int source_type,Handler hnd,Context mContext,String user_id){
        // Only camera roll, Flickr and Tumblr start a task here; any other type returns without
        // doing anything. Facebook albums have their own entry point, startQueryFacebookData.
        switch(source_type){
        case Constant.SOURCE_ID_CAMERA_ROLL:
            startTask(new FetchCameraRoll(hnd,Constant.SOURCE_CAMERA_ROLL_ALBUM,mContext));
            break;
        case Constant.SOURCE_ID_FLICKR:
            startTask(new FetchFlickrAlbum(hnd,Constant.SOURCE_FLICKR_ALBUM,null,user_id));
            break;
        case Constant.SOURCE_ID_TUMBLR:
            startTask(new FetchTumblrAlbum(hnd,Constant.SOURCE_TUMBLR_ALBUM));
            break;
        }
    }
    /**
     * isAdd is passed to the task unchanged; this class gives it no meaning of its own.
     */
    public void startQueryFacebookData(Handler hnd,String fb_id,boolean isAdd){
        startTask(new FetchFacebookAlbum(hnd,fb_id,isAdd));
    }
    public void startQueryFacebookFriendList(Handler hnd,String album_name){
        startTask(new FetchFacebookFriendList(hnd,album_name));
    }
    public void startQueryFacebookLikeList(Handler hnd){
        startTask(new FetchFacebookLikes(hnd,Constant.SOURCE_FACEBOOK_LIKES));
    }
    public void startQueryFacebookComment(Handler hnd,String photo_id){
        startTask(new FetchFacebookComments(hnd,photo_id));
    }
    /**
     * Place id and place information both run FetchFlickrSharingList with the same coordinates and
     * differ only in the search type constant.
     */
    public void startQueryFlickrPlaceID(Handler hnd,double latitude,double longitude){
        startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_GET_PLACE_ID, latitude, longitude));
    }
    public void startQueryFlickrPlaceInformation(Handler hnd,double latitude,double longitude){
        startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_LOCATION_INFORMATION, latitude, longitude));
    }
    public void startQueryFlickrFriendList(Handler hnd){
        startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_FRIENDS_LIST));
    }
    /**
     * FetchInstagramData serves this location search, the following list, user info and media
     * lists; only the search type constant and the extra arguments differ.
     */
    public void startQueryInstagramPlaceInformation(Handler hnd,double lat,double lng){
        startTask(new FetchInstagramData(hnd, Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_LIST, lat, lng));
    }
    public void startQueryTumblrFollowingList(Handler hnd){
        startTask(new FetchTumblrFollowingList(hnd));
    }
    public void startQueryTwitterFollowingList(Handler hnd,String albumName){
        startTask(new FetchTwitterFollowingList(hnd,albumName));
    }
    public void startQueryInstagramFollowingList(Handler hnd,String albumName){
        startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_FOLLOWING_LIST,albumName));
    }
    /**
     * Check and clean use one task class with the same source type and base folder.
     */
    public void startCheckAppCache(Handler hnd,int source_type,File mbase_dir){
        startTask(new CheckAppCache(hnd,source_type,mbase_dir));
    }
    /**
     * Differs from startCheckAppCache only by the trailing true passed to CheckAppCache.
     */
    public void startCleanAppCache(Handler hnd,int source_type,File mbase_dir){
        startTask(new CheckAppCache(hnd,source_type,mbase_dir,true));
    }
    /**
     * Step one of OAuth 1.0 for Flickr, Tumblr or Twitter; other source types start nothing. The
     * standard flow needs this request-token step before startOAuthOneAccessToken, but this class
     * does not enforce that order.
     */
    public void startOAuthOneRequestToken(Handler hnd,int source_type){
        switch(source_type){
        case Constant.SOURCE_ID_FLICKR:
            startTask(new FlickrOAuthObject(hnd,Constant.FLICKR_ACTION_REQUEST_TOKEN));
            break;
        case Constant.SOURCE_ID_TUMBLR:
            startTask(new TumblrOAuthObject(hnd,Constant.TUMBLR_ACTION_REQUEST_TOKEN));
            break;
        case Constant.SOURCE_ID_TWITTER:
            startTask(new TwitterOAuthObject(hnd,Constant.TWITTER_ACTION_REQUEST_TOKEN));
            break;
        }
    }
    /**
     * Step two of the same flow. The token secret and the info array are passed to the task
     * unchanged, and unlisted source types again start nothing.
     */
    public void startOAuthOneAccessToken(Handler hnd,int source_type,String oauth_token_secret,String[] info){
        switch(source_type){
        case Constant.SOURCE_ID_FLICKR:
            startTask(new FlickrOAuthObject(hnd,Constant.FLICKR_ACTION_ACCESS_TOKEN,oauth_token_secret,info));
            break;
        case Constant.SOURCE_ID_TUMBLR:
            startTask(new TumblrOAuthObject(hnd,Constant.TUMBLR_ACTION_ACCESS_TOKEN,oauth_token_secret,info));
            break;
        case Constant.SOURCE_ID_TWITTER:
            startTask(new TwitterOAuthObject(hnd,Constant.TWITTER_ACTION_ACCESS_TOKEN,oauth_token_secret,info));
            break;
        }
    }
    public void startGetInstagramUserInfo(Handler hnd,String access_token){
        startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_INFO,"self"));
    }
    /**
     * Loads the first page of an album or list. Flickr sharing lists are asked for page 1 and
     * Instagram tasks get a null cursor, where startQueryThumbDataByPage passes the page number or
     * next_page it is given. The most-recent Tumblr and Instagram cases pass the source id itself
     * as the task's type.
     */
    public void startQueryThumbData(int source_type,Handler hnd,Context mContext,String album_id,String album_name_to_show){
        switch(source_type){
        case Constant.SOURCE_ID_CAMERA_ROLL:
            startTask(new FetchCameraRoll(hnd,Constant.SOURCE_CAMERA_ROLL_THUMB,mContext,album_id));
            break;
        case Constant.SOURCE_ID_FACEBOOK:
            startTask(new FetchFacebookAlbum(hnd,album_name_to_show,album_id,Constant.SOURCE_FACEBOOK_THUMB));
            break;
        case Constant.SOURCE_ID_FLICKR:
            startTask(new FetchFlickrAlbum(hnd,Constant.SOURCE_FLICKR_THUMB,album_id,album_name_to_show));
            break;
        case Constant.SOURCE_ID_TUMBLR:
            startTask(new FetchTumblrAlbum(hnd,Constant.SOURCE_TUMBLR_THUMB,album_id,album_name_to_show));
            break;
        case Constant.SOURCE_ID_TWITTER:
            startTask(new FetchTwitterAlbum(hnd,album_name_to_show,album_id));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_TUMBLR:
            startTask(new FetchTumblrAlbum(hnd,Constant.SOURCE_ID_MOST_RECENT_TUMBLR,album_id,album_name_to_show));
            break;
        case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
            startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_NEAR,album_id,1));
            break;
        case Constant.SOURCE_ID_INSTAGRAM:
            // For Instagram user media the key is album_name_to_show; album_id plays no part in
            // this case.
            startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO,album_name_to_show,null));
            break;
        case Constant.SOURCE_ID_FLICKR_INTERESTING_LIST:
            startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_INTERESTING,album_id,1));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_FLICKR:
            startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_CONTACTS_PHOTOS,album_id,1));
            break;
        case Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST:
            startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST,album_name_to_show,null));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM:
            startTask(new FetchInstagramData(hnd, Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM, album_name_to_show, null));
            break;
        }
    }
    /**
     * Loads a later page. Flickr and Tumblr sources page by number, while Facebook and Instagram
     * sources page by the next_page string. Camera roll has no case here, so it loads only through
     * startQueryThumbData.
     */
    public void startQueryThumbDataByPage(int source_type,Handler hnd,String album_id,String album_name_to_show, int page, String next_page){

        switch(source_type){
        case Constant.SOURCE_ID_FACEBOOK:
            startTask(new FetchFacebookAlbum(hnd,album_name_to_show,album_id,Constant.SOURCE_FACEBOOK_THUMB,next_page));
            break;
        case Constant.SOURCE_ID_FLICKR:
            startTask(new FetchFlickrAlbum(hnd,Constant.SOURCE_FLICKR_THUMB,album_name_to_show,album_id,page));
            break;
        case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
            startTask(new FetchFlickrSharingList(hnd,Constant.FLICKR_SEARCH_TYPE_NEAR,album_id,page));
            break;
        case Constant.SOURCE_ID_TUMBLR:
            startTask(new FetchTumblrAlbum(hnd,Constant.SOURCE_TUMBLR_THUMB,album_id,album_name_to_show,page));
            break;
        // The Twitter task gets neither page nor next_page, so this builds the same task as
        // startQueryThumbData does.
        case Constant.SOURCE_ID_TWITTER:
            startTask(new FetchTwitterAlbum(hnd,album_name_to_show,album_id));
            break;
        case Constant.SOURCE_ID_INSTAGRAM:
            startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_USER_MEDIA_INFO,album_name_to_show,next_page));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM:
            startTask(new FetchInstagramData(hnd, Constant.SOURCE_ID_MOST_RECENT_INSTAGRAM, album_name_to_show, next_page));
            break;
        case Constant.SOURCE_ID_FLICKR_INTERESTING_LIST:
            startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_INTERESTING, album_id,page));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_FLICKR:
            startTask(new FetchFlickrSharingList(hnd, Constant.FLICKR_SEARCH_TYPE_CONTACTS_PHOTOS, album_id,page));
            break;
        case Constant.SOURCE_ID_INSTAGRAM_NEAR_LIST:
            startTask(new FetchInstagramData(hnd,Constant.INSTAGRAM_SEARCH_TYPE_GET_LOCATION_PHOTOS_LIST,album_name_to_show,next_page));
            break;
        case Constant.SOURCE_ID_MOST_RECENT_TUMBLR:
            startTask(new FetchTumblrAlbum(hnd, Constant.SOURCE_ID_MOST_RECENT_TUMBLR, album_id, album_name_to_show, page));
            break;
        }
    }
    /**
     * Runs the upload on its own thread without going through startTask, and returns nothing, so
     * the caller has no thread to join.
     */
    public void startSendImage(Handler hnd,Context contxt,int page_no,String file_title,String facebook_album_id,String file_path){
        SendImageWithBase64Str simg = new SendImageWithBase64Str(hnd,contxt,page_no,file_title, facebook_album_id, file_path);
        Thread t = new Thread(simg);
        // 5 equals Thread.NORM_PRIORITY. A new thread otherwise inherits its creator's priority,
        // so this line matters only when the calling thread runs at another priority.
        t.setPriority(5);
        t.start();
    }
    /**
     * Each call starts a new, unpooled thread. Every caller in this class ignores the returned
     * Thread, so nothing here waits on or interrupts these tasks.
     */
    private Thread startTask(BasicThreadObject obj){
        Thread t = new Thread(obj);
        t.start();
        return t;
    }
    /**
     * Sends a signed flickr.photos.getSizes request with the stored OAuth token and secret, and
     * returns the source URL of the size labelled "Large Square". A null reply, a JSON error or no
     * such label gives null.
     */
    private String getFlickrThumbUri(String photo_id){
        String result = null;
        Request req = new Request("GET");
        req.addParameter("method", "flickr.photos.getSizes");
        req.addParameter("oauth_consumer_key","YOUR_FLICKR_CONSUMER_KEY");
        req.addParameter("format","json");
        req.addParameter("nojsoncallback","1");
        req.addParameter("oauth_token",SharedData.getFlickrOAuthToken());
        req.addParameter("photo_id", photo_id);
        // The signature is computed over the base URL, while the request actually sent appends the
        // query string built by toGetString.
        req.sign("http://api.flickr.com/services/rest", "YOUR_FLICKR_CONSUMER_SECRET", SharedData.getFlickrOAuthTokenSecret());
        String ret = NetworkController.getFlickrRequest("http://api.flickr.com/services/rest?"+req.toGetString());

        if(ret == null)
            return null;
        try {
            JSONObject json_ret = new JSONObject(ret);
            JSONArray photo_size_list = json_ret.getJSONObject("sizes").getJSONArray("size");
            
            // Returns on the first matching label, so later entries are never read.
            for(int i=0;i<photo_size_list.length();i++){
                JSONObject result_object = photo_size_list.getJSONObject(i);
                if(result_object.getString("label").equals("Large Square")){
                    result = result_object.getString("source");
                    return result;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    /**
     * Asks the Graph API for the picture field of an object and returns its URL. The field may
     * arrive as an object holding data.url or as a plain string, and both forms are read. A
     * missing or null field, a null reply or a JSON error gives null.
     */
    private String getFBThumbUri(String id){
        String result = null,url = null;
        // The object id and the active session's access token go into the query, which asks only
        // for the picture field.
        url = String.format("https://graph.facebook.com/%s/?access_token=%s&fields=picture",id,Session.getActiveSession().getAccessToken());
        String ret = NetworkController.send_request(url);
        if(ret == null)
            return null;

        try {
            JSONObject jsonResult = new JSONObject(ret);
            //check if object contain picture object
            if(jsonResult.isNull("picture"))
                return null;
            // optJSONObject gives null when the value is not an object, which sends a string value
            // to the else branch.
            if(jsonResult.optJSONObject("picture")!=null){
                result = jsonResult.getJSONObject("picture").getJSONObject("data").getString("url");
            }else{
                result = jsonResult.getString("picture");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Returns the cached thumbnail file, or downloads it into the source's cache folder and
     * returns that file. A null response, a non-200 status or any exception gives null. When
     * photo_url is null, Facebook and Flickr ids are first turned into a URL.
     */
    public File downloadThumbnail(String photo_id,String photo_url,String folder_name,int source_type,Context contxt){
        int status_code = 0;
        File local_file = null,tmp = null,download_file = null,part = null;
        FileOutputStream fout = null;
        InputStream inp = null;
        try{

            File mBaseDir = DataController.getInstance().getBaseDirBySourceType(source_type, contxt);
            // The folder path is built by string concatenation, so folder_name must start with a
            // separator. For example, base dir /x/FACEBOOK and folder "/123" give
            // /x/FACEBOOK/123/thumb_<id>.JPG.
            local_file = new File(mBaseDir+folder_name,"thumb_"+photo_id+".JPG");
            // A cache hit returns before any network call. A file left here is reused until
            // something deletes it, such as decodeFile meeting an undecodable image.
            if(local_file.exists())
                return local_file;
            tmp = new File(mBaseDir+folder_name);
            // The folder must exist before createTempFile below, which creates the part file
            // inside it.
            if(!tmp.exists())
                tmp.mkdirs();
            // Only Facebook and Flickr can look up a URL from an id. A null from either lookup is
            // passed on as the URL.
            if(photo_url==null){
                switch(source_type){
                case Constant.SOURCE_ID_FACEBOOK:
                    photo_url = getFBThumbUri(photo_id);    
                    break;
                case Constant.SOURCE_ID_FLICKR:
                    photo_url = getFlickrThumbUri(photo_id);
                    break;
                }
            }
            
            HttpGet httpGet = new HttpGet(photo_url);
            HttpResponse t = NetworkController.execute(httpGet);
            // No response and a status other than 200 both return null before any file is created.
            if(t == null)
                return null;
            status_code = t.getStatusLine().getStatusCode();
            if(status_code != 200)
                return null;
            HttpEntity e = t.getEntity();
            try {
                
                // Written under a name of its own and renamed once whole, so no call, not even one
                // for the same photo at the same time, finds a partly written file.
                part = File.createTempFile(local_file.getName(), ".part", tmp);
                fout = new FileOutputStream (part);
                inp = e.getContent();
                
                // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                byte[] tempbytes = new byte[2048];
                int count;
                while ((count = inp.read(tempbytes)) != -1)
                {
                    fout.write (tempbytes, 0, count);
                }
                // download_file is set only after the copy loop and the rename, so the finally
                // block treats any earlier exit as a partial download.
                part.renameTo(local_file);
                download_file = local_file;
            }
            finally
            {
                if (fout != null)
                {
                    try { fout.close (); }
                    catch (IOException iex) {}
                }
                if (inp != null)
                {
                    try { inp.close (); }
                    catch (IOException iex) {}
                }
                // A partly written file is removed, so the next call downloads it again.
                if (download_file == null && part != null)
                    part.delete();
            }
        }catch(Exception e){
            // Exceptions are logged and swallowed, which leaves download_file null as the result.
            e.printStackTrace();
        }
        
        return download_file;
    }
    /**
     * Same flow as downloadThumbnail, but the file is stored as <id>.JPG without the thumb_
     * prefix, so the thumbnail and the original of one photo sit side by side in the same folder.
     * Only Flickr can look up a missing URL here, through getFlickrUri.
     */
    public File downloadOriginalPhoto(String photo_id,String photo_url,String folder_name,int source_type,Context contxt){
        int status_code = 0;
        File local_file = null,tmp = null,download_file = null,part = null;
        FileOutputStream fout = null;
        InputStream inp = null;
        try{
            File mBaseDir = DataController.getInstance().getBaseDirBySourceType(source_type, contxt);
            local_file = new File(mBaseDir+folder_name,photo_id+".JPG");
            if(local_file.exists())
                return local_file;
            tmp = new File(mBaseDir+folder_name);
            if(!tmp.exists())
                tmp.mkdirs();
            if(photo_url == null && source_type==Constant.SOURCE_ID_FLICKR)
                photo_url = getFlickrUri(photo_id);
            HttpGet httpGet = new HttpGet(photo_url);
            HttpResponse t = NetworkController.execute(httpGet);
            if(t == null)
                return null;
            status_code = t.getStatusLine().getStatusCode();
            if(status_code != 200)
                return null;
            HttpEntity e = t.getEntity();
            try {
                
                // Written and renamed as in downloadThumbnail.
                part = File.createTempFile(local_file.getName(), ".part", tmp);
                fout = new FileOutputStream (part);
                inp = e.getContent();
                
                byte[] tempbytes = new byte[2048];
                int count;
                while ((count = inp.read(tempbytes)) != -1)
                {
                    fout.write (tempbytes, 0, count);
                }
                part.renameTo(local_file);
                download_file = local_file;
            }
            finally
            {
                if (fout != null)
                {
                    try { fout.close (); }
                    catch (IOException iex) {}
                }
                if (inp != null)
                {
                    try { inp.close (); }
                    catch (IOException iex) {}
                }
                if (download_file == null && part != null)
                    part.delete();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return download_file;
    }
    /**
     * Maps a source type to its cache folder under the app's external files dir. Friends, likes,
     * following, near and interesting lists share their source's folder, and a type with no case
     * here gets null.
     */
    public File getBaseDirBySourceType(int source_type,Context contxt){
        File mbaseDir = null;
        switch(source_type){
        case Constant.SOURCE_ID_FACEBOOK:
        case Constant.SOURCE_ID_FACEBOOK_FRIENDS_LIST:
        case Constant.SOURCE_ID_FACEBOOK_LIKES_LIST:
            // The File is built once and stored in a static field of Constant. After that, the
            // field is returned without contxt being consulted again.
            if(Constant.CACHE_PATH_FACEBOOK == null)
                Constant.CACHE_PATH_FACEBOOK = new File(contxt.getExternalFilesDir(null).getAbsolutePath(),"FACEBOOK");
            mbaseDir = Constant.CACHE_PATH_FACEBOOK;
            break;
        case Constant.SOURCE_ID_FLICKR:
        case Constant.SOURCE_ID_FLICKR_SHARED_PHOTO:
        case Constant.SOURCE_ID_FLICKR_FRIENDS_LIST:
        case Constant.SOURCE_ID_FLICKR_NEAR_LIST:
        case Constant.SOURCE_ID_FLICKR_INTERESTING_LIST:
            if(Constant.CACHE_PATH_FLICKR == null)
                Constant.CACHE_PATH_FLICKR = new File(contxt.getExternalFilesDir(null).getAbsolutePath(),"FLICKR");
            mbaseDir = Constant.CACHE_PATH_FLICKR;
            break;
        case Constant.SOURCE_ID_TUMBLR:
        case Constant.SOURCE_ID_TUMBLR_FOLLOWING_LIST:
            if(Constant.CACHE_PATH_TUMBLR == null)
                Constant.CACHE_PATH_TUMBLR = new File(contxt.getExternalFilesDir(null).getAbsolutePath(),"TUMBLR");
            mbaseDir = Constant.CACHE_PATH_TUMBLR;
            break;
        case Constant.SOURCE_ID_TWITTER:
        case Constant.SOURCE_ID_TWITTER_FOLLOWING_LIST:
            if(Constant.CACHE_PATH_TWITTER == null)
                Constant.CACHE_PATH_TWITTER = new File(contxt.getExternalFilesDir(null).getAbsolutePath(),"TWITTER");
            mbaseDir = Constant.CACHE_PATH_TWITTER;
            break;
        case Constant.SOURCE_ID_INSTAGRAM:
            if(Constant.CACHE_PATH_INSTAGRAM == null)
                Constant.CACHE_PATH_INSTAGRAM = new File(contxt.getExternalFilesDir(null).getAbsolutePath(),"INSTAGRAM");
            mbaseDir = Constant.CACHE_PATH_INSTAGRAM;
            break;
        }
        return mbaseDir;
    }
    /**
     * Asks Flickr for a photo's sizes and returns the "Large" source as soon as it is met; without
     * one, it returns the widest size seen. For example, with Square 75, Medium 500 and Original
     * 2048 and no Large, the pick moves from 75 to 500 to 2048, and Original's source is returned.
     */
    private String getFlickrUri(String photo_id){
        String result = null;
        Request req = new Request("GET");
        req.addParameter("method", "flickr.photos.getSizes");
        req.addParameter("oauth_consumer_key","YOUR_FLICKR_CONSUMER_KEY");
        req.addParameter("format","json");
        req.addParameter("nojsoncallback","1");
        req.addParameter("oauth_token",SharedData.getFlickrOAuthToken());
        req.addParameter("photo_id", photo_id);
        req.sign("http://api.flickr.com/services/rest", "YOUR_FLICKR_CONSUMER_SECRET", SharedData.getFlickrOAuthTokenSecret());
        String ret = NetworkController.getFlickrRequest("http://api.flickr.com/services/rest?"+req.toGetString());

        if(ret == null)
            return null;
        try {
            JSONObject json_ret = new JSONObject(ret);
            JSONArray photo_size_list = json_ret.getJSONObject("sizes").getJSONArray("size");
            int last_width = 0;
            for(int i=0;i<photo_size_list.length();i++){
                JSONObject result_object = photo_size_list.getJSONObject(i);
                if(result_object.getString("label").equals("Large")){
                    result = result_object.getString("source");
                    return result;
                }else{
                    // Widths arrive as strings. The strict comparison keeps the earlier entry on a
                    // tie. A non-numeric width throws NumberFormatException, which the
                    // JSONException catch does not take, so it reaches downloadOriginalPhoto's
                    // catch and that call returns null.
                    if(last_width < Integer.parseInt(result_object.getString("width"))){
                        result = result_object.getString("source");
                        last_width = Integer.parseInt(result_object.getString("width"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    /**
     * Calls execute("") on a new AsyncTaskStartServer, then creates a MyWebServer, keeps it in
     * myWebServer and starts its thread.
     */
    public void startWebService(Context contxt){
        new AsyncTaskStartServer().execute("");
        myWebServer = new MyWebServer(contxt,null);
        myWebServer.startThread();
    }
    /**
     * Decodes an image file at a power-of-two sample size that keeps both sides at least size,
     * then rotates and mirrors it to match its EXIF orientation. An undecodable image deletes the
     * file, so the download methods fetch it again on their next call. A missing file, any other
     * exception or running out of memory gives null.
     */
    public Bitmap decodeFile(String file_path,int size){
        int width_tmp=0, height_tmp=0, scale=1;
        Bitmap b = null,b_1 = null,b_2 = null; 
        try{
            //Decode image size
            File f = new File(file_path);
            
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels, so the sample size
            // can be chosen before the full decode.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);
            in.close();

            width_tmp = o.outWidth;
            height_tmp = o.outHeight;
            
            // Halves while both halved sides would still be at least size. For 4000x3000 and size
            // 500: 2000x1500 gives scale 2, 1000x750 gives 4, and 500x375 stops because 375 < 500,
            // so the image decodes at about 1000x750.
            while(true){
                if(width_tmp/2 < size || height_tmp/2 < size)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inPurgeable = true; 
            o2.inDither = false;
            o2.inInputShareable = true; 
            // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving bitmap
            // memory.
            o2.inPreferredConfig = Bitmap.Config.RGB_565; 
            o2.inTempStorage = new byte[32 * 1024];
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in,null,o2);
            in.close();
            // A null bitmap means the bytes could not be decoded.
            if(b == null){
                f.delete();
                return null;
            }
            int degree = getRotateDegree(file_path);
            
            // Values 1 (no transform) and 0 (unreadable EXIF) both return the bitmap as decoded.
            if(degree != 0 && degree != 1){
                int deg_cp = Math.abs(degree);
                // For -1 the absolute value is 1, so no rotation is made and b is kept for the
                // horizontal mirror below. Every other value rotates first and releases b.
                if(deg_cp != 1 ){
                    Matrix mat = new Matrix(); 
                    mat.postRotate(degree);
                    b_1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat,true);
                    b.recycle();
                    b = null;
                }
                // Negative values then mirror. -1 mirrors the original b horizontally, -180
                // mirrors the 180-degree turn horizontally, and -90 or -270 mirror the turned
                // bitmap vertically.
                if(degree<0){
                    if(degree == -1){
                        Matrix mat = new Matrix(); 
                        mat.postScale(-1, 1);
                        b_2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat,true);
                        b.recycle();
                    }else{
                        if(degree == -180){
                            Matrix mat = new Matrix(); 
                            mat.postScale(-1, 1);
                            b_2 = Bitmap.createBitmap(b_1, 0, 0, b_1.getWidth(), b_1.getHeight(), mat,true);
                            b_1.recycle();
                        }else{
                            Matrix mat = new Matrix(); 
                            mat.postScale(1, -1);
                            b_2 = Bitmap.createBitmap(b_1, 0, 0, b_1.getWidth(), b_1.getHeight(), mat,true);
                            b_1.recycle();
                        }
                    }
                    return b_2;
                }else{
                    return b_1;
                }
            }else{
                return b;
            }
        }
        catch(FileNotFoundException e){}
        catch(OutOfMemoryError e){
            // Recycles every bitmap made so far that is still live, so a failed decode does not
            // keep their memory; the method then returns null.
            e.printStackTrace();
            if(b!=null && !b.isRecycled())
                b.recycle();
            if(b_1!=null && !b_1.isRecycled())
                b_1.recycle();
            if(b_2!=null && !b_2.isRecycled())
                b_2.recycle();
        }catch (Exception e) {
            e.printStackTrace();
            if(b!=null && !b.isRecycled())
                b.recycle();
            if(b_1!=null && !b_1.isRecycled())
                b_1.recycle();
            if(b_2!=null && !b_2.isRecycled())
                b_2.recycle();
        }
        return null;
    }
    // 1 = no transform, 0 = EXIF unreadable, negative values mark a mirrored orientation
    private int getRotateDegree(String file_path){

        // Starts at 1, so a normal, undefined or absent orientation falls through every check
        // unchanged.
        int rotation = 1;
        try {

        ExifInterface f_tmp = new ExifInterface(file_path);
        // -1 is the default for a missing tag, and it matches none of the orientation constants
        // below.
        int tmp = f_tmp.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
        rotation = tmp == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : rotation; 
        rotation = tmp == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : rotation; 
        rotation = tmp == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : rotation; 
        rotation = tmp == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ? -1 : rotation;
        rotation = tmp == ExifInterface.ORIENTATION_FLIP_VERTICAL ? -180 : rotation;

        rotation = tmp == ExifInterface.ORIENTATION_TRANSPOSE ? -90 : rotation;
        rotation = tmp == ExifInterface.ORIENTATION_TRANSVERSE ? -270 : rotation;
        }catch(IOException e){
            // An unreadable file gives 0, which decodeFile treats like 1, leaving the bitmap as
            // decoded.
            rotation = 0;
            e.printStackTrace();
        }
        return rotation;
    }
    /**
     * Extracts the raw websocket archive into the WEBSOCKET folder under external files. The
     * folder's existence is the only sign of an earlier run, so deleting it makes the next call
     * extract again. Any exception ends extraction silently and removes what was extracted,
     * folder included.
     */
    public void unzip(Context callObject) {
        //unzip assets
        File webSocketDir = new File(callObject.getExternalFilesDir(null).getAbsolutePath(),"WEBSOCKET");
        if(!webSocketDir.exists()){

            String destinationPath = webSocketDir.getAbsolutePath();
            InputStream is;
            ZipInputStream zis;
        
            String filename;
            ZipEntry ze;

            byte[] buffer = new byte[4096];
            int count;

            try{
                // Entry names are appended directly to this path, so it needs a trailing
                // separator.
                if (!destinationPath.endsWith("/")) {
                    destinationPath += "/";
                }
                 
                // create parents dir
                File f = new File(destinationPath);
                if (!f.isDirectory()) {
                    f.mkdirs();
                }

                is = callObject.getResources().openRawResource(R.raw.websocket);
                // The BufferedInputStream lets the zip reader pull the raw resource in reads of up
                // to 4096 bytes.
                zis = new ZipInputStream(
                        new BufferedInputStream(is, 4096));          

                try {
                    // while there are entries existing
                    while ((ze = zis.getNextEntry()) != null) {
                        filename = ze.getName();
                        // Each entry name is used as a relative path under the destination,
                        // including any folders it contains.
                        File unzipFiles = new File(destinationPath + filename);
                        if (ze.isDirectory()) {
                            if (!unzipFiles.isDirectory()) {
                                unzipFiles.mkdirs();
                            }
                        } else {
                            // check for and create parent directories if they don't exist
                            File parentDir = unzipFiles.getParentFile();
                            // A file entry may come without a preceding directory entry, so its
                            // parent folders are made here.
                            if (null != parentDir) {
                                if (!parentDir.isDirectory()) {
                                    parentDir.mkdirs();
                                }
                            }

                            // unzip the file
                            FileOutputStream out = new FileOutputStream(unzipFiles, false);
                            // false opens the file for overwrite rather than append, so an entry
                            // replaces any existing file of the same name.
                            BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                            try {
                                // Reads up to BUFFER_SIZE bytes of the current entry; -1 marks the
                                // end of that entry, not of the archive.
                                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                    fout.write(buffer, 0, count);
                                }
                                zis.closeEntry();
                            } finally {
                                // The file is flushed and closed even when the copy throws, before
                                // the exception reaches the outer catch.
                                fout.flush();
                                fout.close();
                            }

                        }   
                    }
                } finally {
                    // Closing zis also closes the buffered stream and the raw resource beneath it.
                    zis.close();
                }
            }catch(Exception e){
                // extraction failures are ignored, but leave no half-extracted folder
                File[] parts = webSocketDir.listFiles();
                // listFiles gives null when the folder is not a directory, and the loop's null
                // test covers that case.
                for (int i = 0; parts != null && i < parts.length; i++)
                    parts[i].delete();
                webSocketDir.delete();
            }
        }
    }
}
