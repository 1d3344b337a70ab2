package com.garsanor.dropp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsanor.dropp.Model.User;
import com.garsanor.dropp.Util.Global;

import io.branch.referral.Branch;

/**
 * The app's start: with no stored user it offers sign up and log in; a stored user with no name
 * goes on to name it, and any other stored user to the landing screen.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // NewShareLinkToFriendActivity's referral links need Branch, which follows the app's activities
        Branch.getAutoInstance(getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = User.getUser(this);
        if (user == null || user.userId == null || user.userId.isEmpty()) {
            return;
        }
        Intent myIntent;
        if (user.username == null || user.username.isEmpty()) {
            UsernameAvatarActivity.editingUser = null;
            myIntent = new Intent(this, UsernameAvatarActivity.class);
            myIntent.putExtra("email", user.email);
            myIntent.putExtra("pwd", user.pwd);
        } else {
            NewExploreAlbumActivity.searchTerm = "";
            NewExploreAlbumActivity.selectedOption = 0;
            myIntent = new Intent(this, Global.landingActivity);
        }
        startActivity(myIntent);
        finish();
    }

    public void signUp(View view) {
        openLogin(1);
    }

    public void logIn(View view) {
        openLogin(2);
    }

    private void openLogin(int signUpType) {
        Intent myIntent = new Intent(this, LoginActivity.class);
        myIntent.putExtra("signUpType", signUpType);
        startActivity(myIntent);
    }
}
