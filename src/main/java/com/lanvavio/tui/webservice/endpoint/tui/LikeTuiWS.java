/*
 * Likes a tui by posting tui_id and the current user id to "/ws/tui/like_tui" under
 * LesConst.WEB_SERVICE_ROOT. It returns the response text, or null after a caught exception.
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

public class LikeTuiWS {

  public LikeTuiWS() {
  }

  public String request(Context context, String tuiId) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // tuiId is passed unchanged, so a null id stays null instead of becoming the text "null" as
      // in FavTuiWS.
      nameValuePairs.add(new BasicNameValuePair("tui_id", tuiId));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/like_tui";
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
