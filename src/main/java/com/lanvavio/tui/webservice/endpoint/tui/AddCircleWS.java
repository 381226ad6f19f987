/*
 * Posts a new circle's id, name and icon, together with the logged-in user's id, to the server's
 * add-circle endpoint. The reply text is returned unparsed, or null if any exception is thrown on
 * the way.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddCircleWS {//将圈子添加到服务器
    public String request(Context context, String circleId, String circleName, String circleIcon) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //请求参数
            params.add(new BasicNameValuePair("circle_id", circleId));
            params.add(new BasicNameValuePair("circle_name", circleName));
            params.add(new BasicNameValuePair("circle_icon", circleIcon));
            //登录用户的id
            params.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));
            // The parameters go out in the order they were added to the list above, encoded with
            // LesConst.UTF_8.
            String result = UrlLinker.doPost(context, LesConst.WEB_SERVICE_ROOT + "/ws/tui/add_circle",
                    params, LesConst.UTF_8);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only through one of the catch blocks, so null signals a failed request.
        return null;
    }
}
