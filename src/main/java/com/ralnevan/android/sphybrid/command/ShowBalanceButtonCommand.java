package com.ralnevan.android.sphybrid.command;

import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.Map;

import jp.obtarel.dot.Dot;

public class ShowBalanceButtonCommand implements Command {
    @Override
    public String getJSInterface() {
        // The script only navigates for an array of exactly four items; anything else is logged to
        // the console and ignored.
        return "window.sphybrid.showBalanceButton = function(rect){ "
               + "if(rect instanceof Array && rect.length == 4){  "
               + " location.href=\"sphybrid://"
               + getName()
               + "#left=\" + rect[0] + \"&top=\" + rect[1] + \"&width=\" + rect[2] + \"&height=\" + rect[3]; "
               + "}else{ "
               + " console.log(\"error, invalid rect parameter\"); "
               + " }};";
    }

    @Override
    public String getName() {
        return "/show_balance_button";
    }

    @Override
    public void execute(Dot dot, Map<String, String> params) {
        if (Log.isShowDebugLog()) {
            Log.d("ShowBalanceButton", "input" + params.toString());
        }
        // Integer.parseInt throws NumberFormatException for a missing key or a fractional value
        // such as "10.5", so every rect value must arrive as a whole number.
        int left = Integer.parseInt(params.get("left"));
        int top = Integer.parseInt(params.get("top"));
        int width = Integer.parseInt(params.get("width"));
        int height = Integer.parseInt(params.get("height"));
        dot.getGameViewController().showBalanceButton(new WGFViewRect(left, top, width, height));
    }
}
