/*
 * Follows a circle for the current user by posting its id, name and icon to "/ws/tui/fol_circle"
 * under LesConst.WEB_SERVICE_ROOT. It returns the response text, or null after a caught exception.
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

public class FollowCircleWS {

  public FollowCircleWS() {
  }

  public String request(Context context, String cid, String cname, String cicon) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // All three circle fields are added without checks, so null or empty values reach doPost
      // unchanged.
      nameValuePairs.add(new BasicNameValuePair("circle_id", cid));
      nameValuePairs.add(new BasicNameValuePair("circle_name", cname));
      nameValuePairs.add(new BasicNameValuePair("circle_icon", cicon));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/fol_circle";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Callers should read null as failure, since each catch leaves result unassigned.
    return result;
  }
}
