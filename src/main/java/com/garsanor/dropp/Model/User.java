/*
 * Represents a user and keeps the signed-in one across launches. saveUser writes a User with Java
 * serialization, Base64-encodes the bytes and stores the text under "currentUser" in the "prefs"
 * shared preferences, and getUser reverses those steps. removeUser clears that and other
 * preference files, stops the upload service and empties the local tables. saveUser changes the
 * object it is given by setting its avatar to null.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.garsanor.dropp.Util.UploadingPhotoService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Implementing Serializable lets saveUser write every field of the object with ObjectOutputStream.
 */
public class User implements Serializable {
	public String userId;
    public String username;
    public String email;
    public String pwd;
    public String avatarURL;
    public String phoneNo;
    public String accessToken;
    public boolean isFromFacebook;
    public Bitmap avatar;
    public int points;
    
    /**
     * Sets every string field to empty and leaves points at 0, so no string field of a new default
     * user is null.
     */
    public User() {
    	userId = "";
    	username = "";
    	email = "";
    	pwd = "";
    	avatarURL = "";
    	phoneNo = "";
    	accessToken = "";
    	isFromFacebook = false;
    	avatar = null;
    }
    
    /**
     * The access token always starts empty and the user is marked as not from Facebook.
     */
    public User(String uid, String name, String email, String pawd, String url,
            Bitmap avatarI, String phoneNo, int points) {
        this.userId = uid;
        this.username = name;
        this.email = email;
        this.pwd = pawd;
        this.avatarURL = url;
        this.avatar = avatarI;
        this.points = points;
        this.phoneNo = phoneNo;
        this.accessToken = "";
        this.isFromFacebook = false;
    }       
    
    public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public boolean isFromFacebook() {
		return isFromFacebook;
	}
	public void setFromFacebook(boolean isFromFacebook) {
		this.isFromFacebook = isFromFacebook;
	}
	
	
    /* Stores the current user, serialized and Base64-encoded, in shared preferences */
    public static void saveUser(User currentUser, Context context) {
    	// Mode 0 is Context.MODE_PRIVATE, the same file and mode that getUser and removeUser use.
    	SharedPreferences pref = context.getSharedPreferences("prefs", 0);;
		SharedPreferences.Editor edit = pref.edit(); 
	
        // The avatar bitmap is not serialized
        currentUser.avatar = null;
        
        // The avatar is cleared first because Bitmap is not Serializable, and writing a non-null
        // one would throw NotSerializableException.
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        ObjectOutputStream outputStream;
        try {
            outputStream = new ObjectOutputStream(arr);
            outputStream.writeObject(currentUser);
            byte data[] = arr.toByteArray();
            outputStream.close();
            arr.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Flag 0 is Base64.DEFAULT, and getUser decodes with the same flag. Closing b64 before
            // reading out writes the final padded group.
            Base64OutputStream b64 = new Base64OutputStream(out, 0);
            b64.write(data);
            b64.close();
            out.close();

            // commit writes synchronously, so a getUser call right after this reads the new value.
            edit.putString("currentUser", new String(out.toByteArray()));
            edit.commit();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /* Used to return the current logged in user from shared preferences */
    public static User getUser(Context context) {
        // If nothing was saved, the default "{}" is returned, and that text still has to get past
        // the decoding below.
        byte[] data = context.getSharedPreferences("prefs", 0).getString("currentUser", "{}").getBytes();

        // Only an empty stored string returns null here. Text that fails decoding or
        // deserialization with IOException or ClassNotFoundException returns null from the catch
        // blocks.
        if (data.length == 0) {
            return null;
        }
        // Decode the Base64 data and deserialize the user
        ByteArrayInputStream arr = new ByteArrayInputStream(data);
        Base64InputStream base = new Base64InputStream(arr, 0);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(base);
            User currentUser = (User) in.readObject();
            return currentUser;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs the user out locally: per-user prefs, "bill_info" and all of "prefs" are cleared, the
     * upload service is stopped, and every table is emptied. Per-user prefs are cleared only
     * when a stored user can be read.
     */
    public static void removeUser(Context context) {
    	
    	// The stored user is read before "prefs" is cleared, because its userId names the per-user
    	// preferences file.
    	User user = getUser(context);
    	if (user != null) {
    	SharedPreferences pref = context.getSharedPreferences(user.userId, 0);
        SharedPreferences.Editor edit = pref.edit(); 
        edit.clear().commit();
        edit.commit();
    	}
        
        SharedPreferences sharedPref = context.getSharedPreferences("bill_info", 0);
        SharedPreferences.Editor edit2 = sharedPref.edit();
		edit2.clear().commit();
		edit2.commit();
    	
    	SharedPreferences pref2 = context.getSharedPreferences("prefs", 0);
        SharedPreferences.Editor edit3 = pref2.edit(); 
        // The removal and the clear are applied in the same commit, which leaves "prefs" empty.
        edit3.remove("currentUser");
        edit3.clear().commit();
        edit3.commit();
        
        // The upload service is stopped so it does not keep running after sign-out.
        Intent svc = new Intent(context, UploadingPhotoService.class);
	    context.stopService(svc);
	    
	    // The table helper must be opened before deleteAllTableData and closed after it.
	    DeleteAllTable deleteAllTable = new DeleteAllTable(context);
	    deleteAllTable.open();
	    deleteAllTable.deleteAllTableData();
	    deleteAllTable.close();
    }

}
