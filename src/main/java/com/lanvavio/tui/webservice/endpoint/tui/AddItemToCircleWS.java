/*
 * Adds an item to one of the current user's circles via "/ws/tui/ai_to_my_circle" under
 * LesConst.WEB_SERVICE_ROOT. It returns the response text, or null after a caught exception. The
 * circle can be given by id, by name, or both. Whichever one LesDealer.isNullOrEmpty flags is left
 * out, while item_id and log_ui are always added.
 */
package com.lanvavio.tui.webservice.endpoint.tui;

import android.content.Context;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.util.UrlLinker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class AddItemToCircleWS {

  public AddItemToCircleWS() {
  }

  public String request(Context context, String circleId, String circleName, String itemId) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // If both circleId and circleName are skipped, the request carries only item_id and log_ui.
      if (!LesDealer.isNullOrEmpty(circleId)) {
        nameValuePairs.add(new BasicNameValuePair("circle_id", circleId));
      }
      if (!LesDealer.isNullOrEmpty(circleName)) {
        nameValuePairs.add(new BasicNameValuePair("circle_name", circleName));
      }
      // itemId has no such check, so a null or empty id is still added.
      nameValuePairs.add(new BasicNameValuePair("item_id", itemId));
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/tui/ai_to_my_circle";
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
