/*
 * Routes sphybrid URLs from the web page to registered Command objects. execute takes the URL path
 * as the lookup key and the fragment as key=value parameters, then passes both, with the stored
 * activity, to the matching command. getJSInterfaces joins the scripts of all registered commands.
 */
package com.ralnevan.android.sphybrid.command;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.Dot;

/**
 * CommandExecutor implementation
 */
public class CommandExecutorImpl implements CommandExecutor{
    private Map<String,Command> map = new HashMap<String,Command>();
    private Dot activity;
    public CommandExecutorImpl(Dot activity) {
        this.activity = activity;
    }
    @Override
    public void register(String name,Command cmd) {
        map.put(name, cmd);
    }

    @Override
    public void execute(String url) throws UnsupportedCommandException {
        Uri uri = Uri.parse(url);
        String cmd = uri.getPath();
        // The raw encoded fragment is split before decoding, so %26 and %3D inside a value do not
        // break the pair apart.
        Map<String,String> params = this.parseFragment(uri.getEncodedFragment());
        //search cmd object
        Command command = map.get(cmd);
        if (command == null){
            throw new UnsupportedCommandException(url);
        }
        command.execute(activity,params);
    }
    protected Map<String,String> parseFragment(String fragment){
        Map<String,String> map = new HashMap<String, String>();
        if (fragment == null || fragment.length() <= 0) {
            return map;
        }
        String []params = fragment.split("&");
        for (String param : params){
            // Only exact pairs are kept: "a=b=c" splits into three parts and "a=" into one, so
            // both are dropped. A repeated key keeps its last value.
            String []paramKV = param.split("=");
            if (paramKV.length == 2){
                String key = Uri.decode(paramKV[0]);
                String value = Uri.decode(paramKV[1]);
                map.put(key,value);
            }
        }
        return map;
    }
    @Override
    public String getJSInterfaces() {
        StringBuilder sb = new StringBuilder();        
        // HashMap order is not fixed, so the scripts are concatenated in no set order.
        for (String name : map.keySet()){
            Command command = map.get(name);
            sb.append(command.getJSInterface()); 
        }       
        return sb.toString();   
    }

}
