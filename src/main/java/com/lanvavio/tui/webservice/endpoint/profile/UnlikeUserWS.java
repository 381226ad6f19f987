/*
 * Sends an unlike for the user given by uid to the "/ws/unlik_user" path under
 * LesConst.WEB_SERVICE_ROOT and returns the String that UrlLinker.doPost gives back. The class
 * keeps no fields, so each request call builds its own parameter list and reads the logged-in user
 * id from the shared AppConst.userState.
 */
package com.lanvavio.tui.webservice.endpoint.profile;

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

public class UnlikeUserWS {

  public UnlikeUserWS() {
  }

  public String request(Context context, String uid) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("uid", uid));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/unlik_user";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
