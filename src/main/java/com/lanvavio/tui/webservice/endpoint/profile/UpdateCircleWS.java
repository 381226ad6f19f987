/*
 * Renames a circle by posting circle_id and circle_name, with the current user id from
 * AppConst.userState, to "/ws/tui/update_circle" under LesConst.WEB_SERVICE_ROOT. It returns the
 * response text, or null after any caught exception, and keeps no state between calls.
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

public class UpdateCircleWS {

  public UpdateCircleWS() {
  }

  public String request(Context context, String circleId, String circleName) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("circle_id", circleId));
      nameValuePairs.add(new BasicNameValuePair("circle_name", circleName));
      // log_ui is built by string concatenation, so whatever getUserId returns is sent as text;
      // for example, 42 becomes "42".
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/update_circle";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null here comes either from doPost itself or from an exception whose trace was printed
    // above.
    return result;
  }
}
