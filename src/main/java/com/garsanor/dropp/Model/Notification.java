/*
 * Builds a notification from a server JSON object. Top-level strings become the message fields, an
 * optional user object fills the sender fields, and an optional album object becomes an Album. The
 * album step runs after the user step because the album copies the sender's name and avatar.
 * Missing keys become empty strings or fixed defaults rather than nulls, while a JSONException in
 * the album step is logged and leaves album unset.
 */
package com.garsanor.dropp.Model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    private String message;
    private String read;
    private String date_created;
    private String title;
    private String notification_type;
    /**
     * Stays null when the JSON has no album or when its album step fails.
     */
    private Album album;
    private String user_pk;
	private String user_name;
	private String user_avatar_url;
	private String album_location_type;
	private String album_location_coordinates;

    public Notification(){

    }

    /**
     * All lookups go through maps of strings copied from the JSON, so each value is handled as
     * text; getString renders a nested object as its JSON text.
     */
    public Notification( JSONObject jsonObject  ){

    	// Copies every top-level key, keeping the album value as text so it can be parsed again
    	// below.
    	Map<String, Object> albumObj = new WeakHashMap<String, Object>();
	  	  Iterator iter = jsonObject.keys();
	  	  while(iter.hasNext()){
	  	      String oKey = (String) iter.next();
	  	      Object value = null;
	  	      try {
	  	    	  value = jsonObject.getString(oKey);
	  	      } catch (JSONException e) {
	  	    	  e.printStackTrace();
	  	      }
	  	      albumObj.put(oKey, value);
	  	  }

    	
        // Each absent key falls back to an empty string, so these getters do not return null for
        // objects built here.
        this.setMessage(albumObj.containsKey("message")? albumObj.get("message").toString() : "");
        this.setRead(albumObj.containsKey("read")? albumObj.get("read").toString() : "");
        this.setDate_created(albumObj.containsKey("date_created")? albumObj.get("date_created").toString() : "");
        this.setTitle(albumObj.containsKey("title")? albumObj.get("title").toString() : "");
        this.setNotification_type(albumObj.containsKey("notification_type")? albumObj.get("notification_type").toString() : "");
        
        
      	 // isNull is true both for an absent key and for a JSON null, so either kind of user entry
      	 // is skipped and the user fields stay null.
      	 if(!jsonObject.isNull("user")){
      		JSONObject userObject = null;
    			try {
    				userObject = (JSONObject) jsonObject.get(("user"));
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
          	  
        	  Map<String, Object> userObj = new HashMap<String, Object>();
        	  Iterator ite = userObject.keys();
        	  while(ite.hasNext()){
        	      String oKey = (String) ite.next();
        	      Object value = null;
        	      try {
        	    	  value = userObject.getString(oKey);
        	      } catch (JSONException e) {
        	    	  e.printStackTrace();
        	      }
        	      userObj.put(oKey, value);
        	  }
        	  
          	// Absent keys inside the user object become empty strings.
          	this.setUser_pk(userObj.containsKey("pk")? userObj.get("pk").toString() : "");
          	this.setUser_name(userObj.containsKey("name")? userObj.get("name").toString() : "");
          	this.setUser_avatar_url(userObj.containsKey("avatar_url")? userObj.get("avatar_url").toString() : "");
          	
      	 }
        
        
      	 // The whole album section shares one try block, so a JSONException anywhere in it, such
      	 // as a missing location, skips setAlbum and keeps album null.
      	 if(!jsonObject.isNull("album")){
      		 try {
      				Album album = new Album();
      				// The album text captured in albumObj is parsed again into a fresh object.
      				JSONObject objAlb = new JSONObject(albumObj.get("album").toString());
      				JSONObject location = new JSONObject(objAlb.get("location").toString());
      				// Only the location type is kept; location must hold a type key or the whole
      				// album is dropped.
      				this.setAlbum_location_type(location.get("type").toString());
      				Map<String, Object> albumObject1 = new WeakHashMap<String, Object>();
      		  	  Iterator iter1 = objAlb.keys();
      		  	  while(iter1.hasNext()){
      		  	      String oKey = (String) iter1.next();
      		  	      Object value = null;
      		  	      try {
      		  	    	  value = objAlb.getString(oKey);
      		  	      } catch (JSONException e) {
      		  	    	  e.printStackTrace();
      		  	      }
      		  	albumObject1.put(oKey, value);
      		  	  }
      		  	 album.setAlbumPK(albumObject1.containsKey("pk")? albumObject1.get("pk").toString():"");
      	     album.setAlbumName(albumObject1.containsKey("name")? albumObject1.get("name").toString():"");
      	     album.setUserPK(albumObject1.containsKey("user_pk")? albumObject1.get("user_pk").toString():"");
      	     
      	    // Any value other than the exact text false, for example true or 1, marks the album
      	    // private, and only then is the passcode read.
      	    String isPrivateAlbum = albumObject1.containsKey("is_private")? albumObject1.get("is_private").toString():"false";

      	    	if(isPrivateAlbum.equals("false")){
      	    		album.setIsPrivateAlbum(false);
      	    	}else{
      	    		album.setIsPrivateAlbum(true);
      	    		album.setPasscode(albumObject1.containsKey("passcode")? albumObject1.get("passcode").toString():"");
      	    	}

      	     
      	     album.setAlbumLocation(albumObject1.containsKey("address")? albumObject1.get("address").toString():"");
      	     album.setBackgroundImageURL(albumObject1.containsKey("banner_url")? albumObject1.get("banner_url").toString():"");
      	     album.setAlbumDate(albumObject1.containsKey("date_created")? albumObject1.get("date_created").toString():"");
      	     // Counts default to 0 when absent or null. A non-integer value throws NumberFormatException,
      	     // which the JSONException handler does not catch.
      	     album.setNumberOfParticipants(Integer.parseInt(albumObject1.containsKey("number_of_collectors")&&!objAlb.isNull("number_of_collectors")? albumObject1.get("number_of_collectors").toString():"0"));
      	     album.setNumberOfPhotos(Integer.parseInt(albumObject1.containsKey("number_of_images")&&!objAlb.isNull("number_of_images")? albumObject1.get("number_of_images").toString():"0"));
      	     album.setCaption(albumObject1.containsKey("caption")? albumObject1.get("caption").toString():"");
      	     // Takes the sender fields set in the user step; they are null when the notification
      	     // had no user.
      	     album.setUserName(this.getUser_name());
         	 album.setUserAvatarURL(this.getUser_avatar_url());
      	     // Absent means not collected; any value other than false means collected.
      	     if(albumObject1.containsKey("is_collected")){
	      	     String isCollectedAlbum = albumObject1.get("is_collected").toString();
	      	    	if(isCollectedAlbum.equals("false")){
	      	    		album.setIsCollected(false);
	      	    	}else{
	      	    		album.setIsCollected(true);
	      	    	} 	 
      	     }else{
      	    		album.setIsCollected(false);
      	     }
      	     
      	    // Follows the same rule: absent or false gives false, and anything else gives true.
      	    if(albumObject1.containsKey("is_default")){
	      	     String defaultAlbum = albumObject1.get("is_default").toString();
		    	if(defaultAlbum.equals("false")){
		    		album.setIsDefault(false);
		    	}else{
		    		album.setIsDefault(true);
		    	}	 
      	    }else{
      	    	album.setIsDefault(false);
	   	     }
      	    
      	    // Unlike the other flags, this one defaults to true when absent and is true only for
      	    // yes in any letter case, so no or false both give false.
      	    if(albumObject1.containsKey("discoverable")){
	      	     String defaultAlbum = albumObject1.get("discoverable").toString();
		    	if(defaultAlbum.toLowerCase().equals("yes")){
		    		album.setIsDiscoverable(true);
		    	}else{
		    		album.setIsDiscoverable(false);
		    	}	 
      	    }else{
      	    	album.setIsDiscoverable(true);
	   	     }
      	    	
      	     // Set last, so a failure earlier in the block never attaches a half-filled album.
      	     this.setAlbum( album );

			} catch (JSONException e) {
				// Failures here are only logged; the notification keeps its message and user
				// fields.
				e.printStackTrace();
			}
      		 
      		}
    }

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getDate_created() {
		return date_created;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotification_type() {
		return notification_type;
	}

	public void setNotification_type(String notification_type) {
		this.notification_type = notification_type;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public String getUser_avatar_url() {
		return user_avatar_url;
	}

	public void setUser_avatar_url(String user_avatar_url) {
		this.user_avatar_url = user_avatar_url;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pk() {
		return user_pk;
	}

	public void setUser_pk(String user_pk) {
		this.user_pk = user_pk;
	}

	public String getAlbum_location_type() {
		return album_location_type;
	}

	public void setAlbum_location_type(String album_location_type) {
		this.album_location_type = album_location_type;
	}

	public String getAlbum_location_coordinates() {
		return album_location_coordinates;
	}

	public void setAlbum_location_coordinates(String album_location_coordinates) {
		this.album_location_coordinates = album_location_coordinates;
	}
}
