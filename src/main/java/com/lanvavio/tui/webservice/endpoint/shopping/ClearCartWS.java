/*
 * Empties the cart by posting to "/ws/clear_cart" under LesConst.WEB_SERVICE_ROOT and returns the
 * response text, or null after a caught exception. It reads the session id that AddToCartWS stores
 * in AppConst.userState, but unlike that class it never creates one.
 */
package com.lanvavio.tui.webservice.endpoint.shopping;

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

public class ClearCartWS {

  public ClearCartWS() {
  }

  public String request(Context context) {
    String result = null;

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

      // session ID
      String sessionId = AppConst.userState.getSessionId();
      // When no cart call has stored a session id yet, the request carries only log_ui.
      if (sessionId != null) {
        nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
      }
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/clear_cart";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null result means doPost gave null or an exception was caught.
    return result;
  }
}
