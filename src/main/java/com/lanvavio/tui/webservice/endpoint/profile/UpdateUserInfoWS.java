/*
 * Uploads the current user's editable profile in one POST to "/ws/_upd_uinfo" under
 * LesConst.WEB_SERVICE_ROOT and returns the response text, or null when an exception is caught.
 * Each argument is stored under a short server key, and the user id from the shared
 * AppConst.userState is added last as log_ui. The class has no fields, so calls do not affect each
 * other.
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

public class UpdateUserInfoWS {

  public UpdateUserInfoWS() {
  }

  /**
   * Every argument is added with no null or empty check, so a successful call always sends all
   * fifteen profile keys plus log_ui. The int gender is the only value converted, for example 2
   * becomes "2".
   */
  public String request(Context context, String realName, String story, String province, String city, int gender, 
      String hometown, String favor, String favoriteMovie, String findMeIn, 
      String tags, String profession, String skills, String phone, String qq, String weixin) {
    String result = null;

    try {
      // The short keys below are what the server receives, so renaming one changes the request
      // rather than just the code.
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      // 用户详细信息
      nameValuePairs.add(new BasicNameValuePair("rn", realName));
      nameValuePairs.add(new BasicNameValuePair("s", story));
      // 地址
      nameValuePairs.add(new BasicNameValuePair("pid", province));
      nameValuePairs.add(new BasicNameValuePair("cid", city));
      // 性别
      nameValuePairs.add(new BasicNameValuePair("g", gender+""));
      // 家乡
      nameValuePairs.add(new BasicNameValuePair("h", hometown));
      // 爱好
      nameValuePairs.add(new BasicNameValuePair("f", favor));
      // 最爱电影
      nameValuePairs.add(new BasicNameValuePair("fm", favoriteMovie));
      // 寻找
      nameValuePairs.add(new BasicNameValuePair("fmi", findMeIn));
      // 标签
      nameValuePairs.add(new BasicNameValuePair("tags", tags));
      // 职业
      nameValuePairs.add(new BasicNameValuePair("prof", profession));
      // 技能
      nameValuePairs.add(new BasicNameValuePair("ski", skills));
      // 电话
      nameValuePairs.add(new BasicNameValuePair("tel", phone));
      nameValuePairs.add(new BasicNameValuePair("qq", qq));
      // 微信
      nameValuePairs.add(new BasicNameValuePair("wx", weixin));
      // The user id goes last and is read at call time, so it reflects whoever is logged in when
      // request runs.
      nameValuePairs.add(new BasicNameValuePair("log_ui", AppConst.userState.getUserId() + ""));

      String url = LesConst.WEB_SERVICE_ROOT + "/ws/_upd_uinfo";
      result = UrlLinker.doPost(context, url, nameValuePairs, LesConst.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Callers must treat null as failure, because every exception path leaves result unassigned.
    return result;
  }
}
