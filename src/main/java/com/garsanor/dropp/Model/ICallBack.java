/*
 * Listener methods reporting an operation's start, finish, and string result or failure.
 */
package com.garsanor.dropp.Model;

public interface ICallBack 
{
    public void onStart();
    public void onCompleted(String result);
    public void onFinish();
    public void onFailure(String result);
    
}
