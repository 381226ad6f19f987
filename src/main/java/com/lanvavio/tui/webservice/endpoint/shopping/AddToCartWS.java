/*
 * Adds a product to the cart by posting item, price, quantity unit, quantity and a platform marker
 * to "/ws/add_to_cart" under LesConst.WEB_SERVICE_ROOT. The cart is tied to a session id kept in
 * the shared AppConst.userState. The first call without one gets it from LesDealer.getSessionId
 * and stores it, so later cart calls such as ClearCartWS reuse it. It returns the response text,
 * or null after a caught exception.
 */
package com.lanvavio.tui.webservice.endpoint.shopping;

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

public class AddToCartWS {

  public AddToCartWS() {
  }

  public String request(Context context, String proId, String price, String qUnit, String quantity) {
    String result = null;

    try {
      // session ID
      String sessionId = AppConst.userState.getSessionId();
      // The id is fetched only once and then cached, so every later add reaches the same cart as
      // long as userState keeps it.
      if (sessionId == null) {
        sessionId = LesDealer.getSessionId();
        AppConst.userState.setSessionId(sessionId);
      }

      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
      nameValuePairs.add(new BasicNameValuePair("item_id", proId));
      nameValuePairs.add(new BasicNameValuePair("p", price));
      nameValuePairs.add(new BasicNameValuePair("qu", qUnit));
      nameValuePairs.add(new BasicNameValuePair("q", quantity));
      // Key "s" carries the platform constant AppConst.T_ANDROID, not user input.
      nameValuePairs.add(new BasicNameValuePair("s", AppConst.T_ANDROID));

      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/add_to_cart";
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
