/*
 * Turns server JSON replies for a patient health app into maps and beans that callers read back by
 * fixed string keys. Most public static methods share one shape: getStatus copies the envelope's
 * status and msg into a fresh TypeMap, the method reads fields from the data object or array,
 * turns them into beans or extra map entries, and returns a list holding that one map. Any
 * exception inside the try is caught, printed and reported through Donothing, and the list then
 * comes back empty, so callers must check for an empty list before reading element 0. The private
 * getObject, getString and getArray helpers return null for a missing or JSON-null key instead of
 * throwing, while direct org.json getters throw and so send a reply down the empty-result path.
 * The later methods return beans, StatusBean, a boolean or null directly instead of the
 * list-of-one-map shape.
 */
package com.torlato.health4patient.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.torlato.HealthBase.finals.UrlsBase;
import com.torlato.HealthBase.net.TypeMap;
import com.torlato.HealthBase.utils.LogTool;
import com.torlato.health4patient.base.StatusBean;
import com.torlato.health4patient.bean.AddCheck;
import com.torlato.health4patient.bean.ArticlesBean;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.bean.CasesBean;
import com.torlato.health4patient.bean.CasesDetailBean;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.bean.CityBean;
import com.torlato.health4patient.bean.CloseOrderBean;
import com.torlato.health4patient.bean.CloudDetail;
import com.torlato.health4patient.bean.CloudItemBean;
import com.torlato.health4patient.bean.CloudPayBean;
import com.torlato.health4patient.bean.ConfigBean;
import com.torlato.health4patient.bean.CouponBean;
import com.torlato.health4patient.bean.CoupondChangeBean;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.bean.Festival;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.HotEventBean;
import com.torlato.health4patient.bean.MyCoupondInvalid;
import com.torlato.health4patient.bean.MyCoupondUnused;
import com.torlato.health4patient.bean.OrderBean;
import com.torlato.health4patient.bean.OrderDetailBean;
import com.torlato.health4patient.bean.ProvinceBean;
import com.torlato.health4patient.bean.SearchDoctor;
import com.torlato.health4patient.bean.ServiceTimeBean;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.bean.WebViewBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static parsers read only their JSONObject argument and UrlsBase, never the instance field.
 * The class-level SuppressLint("DefaultLocale") covers the String.format("%.2f", ...) price
 * formatting below, which has no Locale argument and so follows the device default locale: on a
 * device that uses a decimal comma, a price of 120 comes out as "120,00" rather than "120.00".
 */
@SuppressLint("DefaultLocale") public class JsonHandler {

  /**
   * Debug logger that Donothing uses to report which parser failed; DEBUG_TAG is put in front of
   * each message so the lines can be found by class name.
   */
  private static LogTool log = new LogTool(JsonHandler.class);
    private static final String DEBUG_TAG = JsonHandler.class.getSimpleName();
    /**
     * Stream handed in through the one-argument constructor or setInput; the static parsers take
     * their JSONObject as an argument and do not go through this field.
     */
    private InputStream input;

    /**
     * Leaves input null until setInput is called.
     */
    public JsonHandler() {

        ;
    }

    /**
     * Stores the given stream as is; nothing is read from it at construction time.
     */
    public JsonHandler(InputStream input) {

        this.input = input;
    }

    /**
     * Replaces the stored stream reference; the previous stream is not closed here, so whoever
     * opened it still owns closing it.
     */
    public void setInput(InputStream input) {

        this.input = input;
    }

    /**
     * HTTP status部分
     */
    private static void getStatus(JSONObject jsonObj, TypeMap<String, Object> map) throws JSONException {

        // Both values go through the lenient getString, so a null jsonObj or a reply without
        // status or msg gives null for that value instead of an exception; this is why every
        // parser can call getStatus first without checking its argument. Status stays a string,
        // and callers test it with "200".equals(status), which is simply false when status is
        // null.
        String status = getString(jsonObj, "status");
        String msg = getString(jsonObj, "msg");
        map.put("status", status);
        map.put("msg", msg);
    }

    /**
     * 获取登录验证码
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getValideCode(JSONObject jsonObj) {

        // The returned list holds at most one map; it is empty only when something inside the try
        // throws, and in that case the caller gets neither status nor msg.
        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            // data is read only when status is "200", so on any other status the map carries just
            // status and msg, and a caller must check status before reading valideCode.
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                String valideCode = getString(dataObj, "valideCode");
                map.put("valideCode", valideCode);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getValideCode", jsonObj.toString());
            } else {
                Donothing("getJson_getValideCode", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取注册协议
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_getRegistAgreement(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // Unlike the status-checked parsers, this reads data whatever the status is; a missing
            // data object makes getObject return null, getString(null, ...) then also returns
            // null, and the map still gets content set to null rather than the list coming back
            // empty.
            JSONObject dataObj = getObject(jsonObj, "data");
            String content = getString(dataObj, "content");
            map.put("content", content);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getRegistAgreement", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getRegistAgreement", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 注册第一步的信息提交
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_registBase(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            // id and mobile are added only on status "200"; for example {status:"200",
            // data:{id:"7", ...}} leaves id "7" in the map next to status and msg, while a status
            // of "500" leaves only status and msg.
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                String id = getString(dataObj, "id");
                String mobile = getString(dataObj, "mobile");
                map.put("id", id);
                map.put("mobile", mobile);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_registBase", jsonObj.toString());
            } else {
                Donothing("getJson_patient_registBase", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 用户登录
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_login(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // A cast instead of map.getString; getStatus stored the result of getString, which is
            // a String or null, so the cast cannot fail.
            String status = (String) map.get("status");
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                String id = getString(dataObj, "id");
                String birthday = getString(dataObj, "birthday");
                String level = getString(dataObj, "level");
                String address = getString(dataObj, "address");
                String cityId = getString(dataObj, "cityId");
                String cityName = getString(dataObj, "cityName");
                String name = getString(dataObj, "name");
                String gender = getString(dataObj, "gender");
                String photo = getString(dataObj, "photo");
                String mobile = getString(dataObj, "mobile");
                if (photo != null && !photo.contains("http://")) {
                    photo = UrlsBase.server("http://picture.example") + photo;
                }
                // hxuser, hxpwd and hxstatus are copied into the UserBean only by this parser;
                // getJson_patient_updateInfo builds its UserBean without them.
                String hxuser = getString(dataObj, "hxuser");
                String hxpwd = getString(dataObj, "hxpwd");
                String hxstatus = getString(dataObj, "hxstatus");

                UserBean userBean = new UserBean();
                userBean.setId(id);
                userBean.setBirthday(birthday);
                userBean.setAddress(address);
                userBean.setCityId(cityId);
                userBean.setCityName(cityName);
                userBean.setName(name);
                userBean.setGender(gender);
                userBean.setPhoto(photo);
                // Both photo setters get the already-prefixed value here, whereas
                // getJson_patient_updateInfo puts the prefixed value only into photo and the raw
                // server value into halfPhotoPath.
                userBean.setHalfPhotoPath(photo);
                userBean.setMobile(mobile);
                userBean.setHxpwd(hxpwd);
                userBean.setHxuser(hxuser);
                userBean.setHxstatus(hxstatus);
                // The UserBean is stored under "bean" only on status "200"; on any other status
                // the map has no bean entry, so callers must check status before reading it.
                map.put("bean", userBean);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_login", jsonObj.toString());
            } else {
                Donothing("getJson_patient_login", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 找回密码
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_findPassword(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            // Status-only parser: the map carries just status and msg, and callers decide success
            // from the status string alone.
            getStatus(jsonObj, map);

            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_findPassword", jsonObj.toString());
            } else {
                Donothing("getJson_patient_findPassword", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 上传照片
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_uploadPhoto(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // url is stored exactly as the server returned it, with no host prefix, unlike the
            // photo fields in the login and doctor parsers.
            JSONObject dataObj = getObject(jsonObj, "data");
            String imgUrl = getString(dataObj, "url");
            map.put("url", imgUrl);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_uploadPhoto", jsonObj.toString());
            } else {
                Donothing("getJson_uploadPhoto", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取省市信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getProvince(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // getArray returns null when data is missing or JSON null, and dataArr.length() then
            // throws a NullPointerException, so a reply without a data array yields an empty
            // result list rather than a map holding an empty province list.
            JSONArray dataArr = getArray(jsonObj, "data");
            List<ProvinceBean> provinceBeans = new ArrayList<ProvinceBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                // getObject returns null for a JSON-null element, and getString(null, ...) then
                // gives null for id and name, so such an element still adds a ProvinceBean with
                // both fields null instead of failing the parse.
                JSONObject dataObj = getObject(dataArr, i);
                ProvinceBean bean = new ProvinceBean();
                String id = getString(dataObj, "id");
                String name = getString(dataObj, "name");
                bean.setId(id);
                bean.setName(name);
                provinceBeans.add(bean);
            }
            // Callers read the beans back under "list", in the same order as the server array; an
            // empty data array gives an empty list here, not a missing key.
            map.put("list", provinceBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getProvince", jsonObj.toString());
            } else {
                Donothing("getJson_getProvince", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 根据省Id获取对应的地级市信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getCities(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // Same flow as getJson_getProvince: a missing data array throws on length() and
            // empties the result, while a JSON-null element still adds a CityBean with null id and
            // name.
            JSONArray dataArr = getArray(jsonObj, "data");
            List<CityBean> cityBeans = new ArrayList<CityBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject listObj = getObject(dataArr, i);
                CityBean bean = new CityBean();
                String id = getString(listObj, "id");
                String name = getString(listObj, "name");
                bean.setId(id);
                bean.setName(name);
                cityBeans.add(bean);
            }
            // The cities are stored under the same "list" key as the provinces, so the caller's
            // context, not the key, tells which bean type the list holds.
            map.put("list", cityBeans);

            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getProvince", jsonObj.toString());
            } else {
                Donothing("getJson_getProvince", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取首页广告条幅
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getBanners(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");

            List<BannerBean> bannerBeans = new ArrayList<BannerBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject listObj = getObject(dataArr, i);

                // getString returns null when imgUrl, webUrl or title is absent; title may safely
                // be null, but the two URLs are used by contains() below.
                String imgUrl = getString(listObj, "imgUrl");
                String webUrl = getString(listObj, "webUrl");
                String title = getString(listObj, "title");

                BannerBean bean = new BannerBean();
                // contains() on a null webUrl or imgUrl throws, the catch then returns an empty
                // list, and so one banner without a URL drops the whole reply. A relative value
                // gets the prefix from UrlsBase.server with the argument written on its line;
                // imgUrl uses the same argument as the photo fields elsewhere in this class.
                if (!webUrl.contains("http://"))
                    webUrl = UrlsBase.server("http://admin.example") + webUrl;
                if (!imgUrl.contains("http://"))
                    imgUrl = UrlsBase.server("http://picture.example") + imgUrl;
                bean.setImgUrl(imgUrl);
                bean.setWebUrl(webUrl);
                bean.setTitle(title);
                bannerBeans.add(bean);
            }
            map.put("list", bannerBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getBanners", jsonObj.toString());
            } else {
                Donothing("getJson_getBanners", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取所有banners
     *
     * @param jsonObj
     * @return
     */
    public static TypeMap<String, ArrayList<BannerBean>>
    getAppBanners(JSONObject jsonObj) {

        // Returns one map keyed by banner-slot name instead of the list-of-one-map shape, and the
        // map carries neither status nor msg.
        TypeMap<String, ArrayList<BannerBean>> map = new TypeMap<String,
                ArrayList<BannerBean>>();
        try {
            TypeMap<String, Object> statusMap = new TypeMap<String, Object>();
            getStatus(jsonObj, statusMap);
            String status = (String) statusMap.get("status");
            // On "200" all three arrays are fetched with the strict getJSONArray before any of
            // them is parsed, so if any of the three keys is missing a JSONException is thrown and
            // none of the three slots is written; a missing data object throws a
            // NullPointerException at the same point.
            if ("200".equals(status)) {
                JSONObject object = getObject(jsonObj, "data");
                JSONArray homePageBanners = object.getJSONArray("homePageBannerList");
                JSONArray topBigBanners = object.getJSONArray("topBigBannerList");
                JSONArray midSmallBanners = object.getJSONArray("midSmallBannerList");

                // Slot mapping: homePageBannerList goes to "zixunlist", topBigBannerList to
                // "homelist" and midSmallBannerList to "slidelist"; callers must use these map
                // keys, not the server names.
                parseBannersArray(homePageBanners, "zixunlist", map);
                parseBannersArray(topBigBanners, "homelist", map);
                parseBannersArray(midSmallBanners, "slidelist", map);

            } else {
                // Any status other than "200", including a null status from a missing field, puts
                // all three keys with null values, while an exception can leave some or all keys
                // absent from the map.
                map.put("zixunlist", null);
                map.put("homelist", null);
                map.put("slidelist", null);
            }
        } catch (Exception e) {
            // Only the stack trace is printed here; Donothing is not called, unlike in the
            // list-returning parsers.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Puts a list of BannerBeans under name, or null when the array is null or has no elements, so
     * callers see null rather than an empty list for a slot with nothing in it.
     */
    public static void parseBannersArray(JSONArray array, String name,
                                         TypeMap<String, ArrayList<BannerBean>> map) {

        try {
            if (null != array && array.length() > 0) {


                ArrayList<BannerBean> list =
                        new
                                ArrayList<BannerBean>();

                for (int i = 0; i < array.length(); i++) {
                    BannerBean bean = new BannerBean();
                    // The cast assumes every element is a JSON object; a non-object element raises
                    // ClassCastException, which the JSONException catch here does not cover, so it
                    // propagates to getAppBanners' catch instead.
                    JSONObject oj = (JSONObject) array.get(i);
                    // imgPath, title and webUrl use the strict org.json getString and throw when
                    // absent, summary goes through the lenient helper and may be null, and id is
                    // set only when present and not JSON null. The image key here is imgPath
                    // rather than the imgUrl read by getJson_getBanners, and no host prefix is
                    // added.
                    bean.setImgUrl(oj.getString("imgPath"));
                    bean.setTitle(oj.getString("title"));
                    bean.setWebUrl(oj.getString("webUrl"));
                    bean.setSummary(getString(oj, "summary"));
                    if (!oj.isNull("id"))
                        bean.setBeanId(oj.getString("id"));
                    list.add(bean);

                }
                // The list is stored only after the loop finishes, so a JSONException partway
                // through leaves name absent from the map rather than holding a partial list.
                map.put(name, list);
            } else {
                map.put(name, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改病人信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_updateInfo(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = (String) map.get("status");
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                String id = getString(dataObj, "id");
                String birthday = getString(dataObj, "birthday");
                String level = getString(dataObj, "level");
                String address = getString(dataObj, "address");
                String cityId = getString(dataObj, "cityId");
                String cityName = getString(dataObj, "cityName");
                String name = getString(dataObj, "name");
                String gender = getString(dataObj, "gender");
                String photo = getString(dataObj, "photo");
                String mobile = getString(dataObj, "mobile");

                UserBean userBean = new UserBean();
                userBean.setId(id);
                userBean.setBirthday(birthday);
                userBean.setAddress(address);
                userBean.setCityId(cityId);
                userBean.setCityName(cityName);
                userBean.setName(name);
                userBean.setGender(gender);
                // Only the photo field gets the host prefix; halfPhotoPath on the next line keeps
                // the raw value, so for "/u/1.jpg" photo becomes the server prefix plus "/u/1.jpg"
                // while halfPhotoPath stays "/u/1.jpg".
                userBean.setPhoto(photo != null && !photo.contains("http://") ? UrlsBase.server("http://picture.example") + photo : photo);
                userBean.setHalfPhotoPath(photo);
                userBean.setMobile(mobile);
                map.put("bean", userBean);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_updateInfo", jsonObj.toString());
            } else {
                Donothing("getJson_patient_updateInfo", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取文章
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getArticles(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");

            List<ArticlesBean> articlesBeans = new ArrayList<ArticlesBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObje = getObject(dataArr, i);
                String id = getString(dataObje, "id");
                String category = getString(dataObje, "category");
                String title = getString(dataObje, "title");
                String description = getString(dataObje, "description");
                String url = getString(dataObje, "url");
                String createDate = getString(dataObje, "createDate");
                String imgUrl = getString(dataObje, "imgUrl");
                // url and imgUrl must both be present, since either one null makes contains()
                // throw and the whole list comes back empty. Relative values get their server
                // prefix: url the same one as banner webUrl in getJson_getBanners, imgUrl the one
                // used for pictures.
                if (!url.contains("http://"))
                    url = UrlsBase.server("http://admin.example") + url;
                if (!imgUrl.contains("http://"))
                    imgUrl = UrlsBase.server("http://picture.example") + imgUrl;
                ArticlesBean bean = new ArticlesBean();
                bean.setId(id);
                bean.setCategory(category);
                bean.setTitle(title);
                bean.setDescription(description);
                bean.setUrl(url);
                bean.setCreateDate(createDate);
                bean.setImgUrl(imgUrl);
                articlesBeans.add(bean);
            }
            map.put("list", articlesBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getArticles", jsonObj.toString());
            } else {
                Donothing("getJson_getArticles", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取健康养生新闻
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_getHealthNews(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");

            List<HealthNewsBean> healthNewsBeans =
                    new
                            ArrayList<HealthNewsBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObje = getObject(dataArr, i);
                // Gson fills HealthNewsBean from the element's JSON text, mapping keys onto the
                // bean as that class declares them; no host prefixing is done, unlike
                // getJson_getArticles. A JSON-null element makes getObject return null and
                // toString() throw, which empties the whole result.
                HealthNewsBean bean =
                        new
                                Gson().fromJson(dataObje.toString(),
                                HealthNewsBean.class);
                healthNewsBeans.add(bean);
            }
            map.put("list", healthNewsBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getArticles", jsonObj.toString());
            } else {
                Donothing("getJson_getArticles", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取关闭成功的订单信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_getClosedOrder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // No status check: even a rejected reply yields a CloseOrderBean, with every field
            // null when data is missing, so callers should test status before using the bean.
            JSONObject dataObj = getObject(jsonObj, "data");
            // The keys are lowercase starttime and endtime here, unlike startTime in the order
            // parsers, and the value under "now" is copied as the server sent it.
            String startTime = getString(dataObj, "starttime");
            String endtime = getString(dataObj, "endtime");
            String id = getString(dataObj, "id");
            String meetUrl = getString(dataObj, "meetUrl");// 患者视频连接地址
            String validCode = getString(dataObj, "patientValidCode");// 患者视频验证码
            String now = getString(dataObj, "now");// 当前时间
            String docId = getString(dataObj, "docId");
            CloseOrderBean closeOrderBean = new CloseOrderBean();
            closeOrderBean.setStartTime(startTime);
            closeOrderBean.setNow(now);
            closeOrderBean.setEndtime(endtime);
            closeOrderBean.setId(id);
            closeOrderBean.setMeetUrl(meetUrl);
            closeOrderBean.setValidCode(validCode);
            closeOrderBean.setDocId(docId);
            map.put("bean", closeOrderBean);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getClosedOrder", jsonObj.toString());
            } else {
                Donothing("getJson_getClosedOrder", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取我的医生
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_getMyDocs(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // A missing data array makes length() throw and the result empty; an empty array gives
            // a map whose "list" is empty.
            JSONArray dataArr = getArray(jsonObj, "data");
            List<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                DoctorBean doctorBean = new DoctorBean();
                String id = getString(dataObj, "id");
                String jobtitleName = getString(dataObj, "jobtitleName");
                String name = getString(dataObj, "name");
                String hospitalName = getString(dataObj, "hospitalName");
                String deparName = getString(dataObj, "deparName");
                String introduction = getString(dataObj, "introduction");
                String photo = getString(dataObj, "photo");
                String auditStatus = getString(dataObj, "auditStatus");
                // Same prefix rule as the login photo: relative paths get the server prefix, full
                // URLs and null are left as they are.
                if (photo != null && !photo.contains("http://"))
                    photo = UrlsBase.server("http://picture.example") + photo;
                doctorBean.setId(id);
                doctorBean.setJobtitleName(jobtitleName);
                doctorBean.setName(name);
                doctorBean.setHospitalName(hospitalName);
                doctorBean.setDeparName(deparName);
                doctorBean.setIntroduction(introduction);
                doctorBean.setPhoto(photo);
                doctorBean.setAuditStatus(auditStatus);
                doctorBeans.add(doctorBean);
            }
            map.put("list", doctorBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getMyDocs", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getMyDocs", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取某一个医生的信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_doc_getDocInfo(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            DoctorBean doctorBean = new DoctorBean();
            String id = getString(dataObj, "id");
            String jobtitleName = getString(dataObj, "jobtitleName");
            String name = getString(dataObj, "name");
            String hospitalName = getString(dataObj, "hospitalName");
            String deparName = getString(dataObj, "deparName");
            String photo = getString(dataObj, "photo");
            String introduction = getString(dataObj, "introduction");
            String auditStatus = getString(dataObj, "auditStatus");
            // Of the parsers that build DoctorBean, only this single-doctor one copies needCheck
            // into the bean; getJson_patient_getMyDocs and getJson_doc_getDocDetail leave it
            // unset. No status check is made, so a reply without data still gives a bean with null
            // fields.
            String needCheck = getString(dataObj, "needCheck");
            if (photo != null && !photo.contains("http://"))
                photo = UrlsBase.server("http://picture.example") + photo;
            doctorBean.setId(id);
            doctorBean.setJobtitleName(jobtitleName);
            doctorBean.setName(name);
            doctorBean.setHospitalName(hospitalName);
            doctorBean.setDeparName(deparName);
            doctorBean.setIntroduction(introduction);
            doctorBean.setPhoto(photo);
            doctorBean.setAuditStatus(auditStatus);
            doctorBean.setNeedCheck(needCheck);
            map.put("bean", doctorBean);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getMyDocs", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getMyDocs", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取某一个医生的服务项目
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_getDocServices(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");
            List<DoctorServiceBean> doctorServiceBeans =
                    new
                            ArrayList<DoctorServiceBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                DoctorServiceBean serviceBean = new DoctorServiceBean();
                String id = getString(dataObj, "id");
                String unit = getString(dataObj, "unit");// 服务单位
                // Both prices start at "0.00" and are replaced only when parsing succeeds, so a
                // service with a bad price is still listed.
                String price = "0.00";
                String disPrice = "0.00";
                // price and disPrice share one try: "120" becomes "120.00" and "99.5" becomes
                // "99.50". If price is missing, Double.parseDouble(null) throws before disPrice is
                // reached, so both stay "0.00"; if only disPrice is bad, price keeps its formatted
                // value and disPrice stays "0.00".
                try {
                    price =
                            String.format("%.2f",
                                    Double.parseDouble(getString(dataObj, "price")));// 服务价格
                    disPrice =
                            String.format("%.2f",
                                    Double.parseDouble(getString(dataObj, "disPrice")));// 服务折扣价

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String description = getString(dataObj, "description");// 服务描述内容
                String name = getString(dataObj, "name");// 服务项目名称
                String type = getString(dataObj, "type");// 服务类型
                serviceBean.setId(id);
                serviceBean.setUnit(unit);
                serviceBean.setDisPrice(disPrice);
                serviceBean.setName(name);
                serviceBean.setPrice(price);
                serviceBean.setDescription(description);
                serviceBean.setType(type);
                doctorServiceBeans.add(serviceBean);
            }
            map.put("list", doctorServiceBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getDocServices", jsonObj.toString());
            } else {
                Donothing("getJson_getDocServices", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 添加联系人
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_addMyDoc(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            // Status-only parser; whether the doctor was added is read from status and msg alone.
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_addMyDoc", jsonObj.toString());
            } else {
                Donothing("getJson_patient_addMyDoc", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取病历列表
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_getMyCases(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");
            List<CasesBean> casesBeans = new ArrayList<CasesBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                CasesBean casesBean = new CasesBean();
                String id = getString(dataObj, "id");
                String title = getString(dataObj, "title");
                // The key read is "desciption", in the same spelling as the bean's setter; a reply
                // that uses another spelling leaves this field null without failing the parse.
                String desciption = getString(dataObj, "desciption");
                String createDate = getString(dataObj, "createDate");
                casesBean.setId(id);
                casesBean.setTitle(title);
                casesBean.setDesciption(desciption);
                casesBean.setCreateDate(createDate);
                casesBeans.add(casesBean);
            }
            map.put("list", casesBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getMyCases", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getMyCases", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 删除病历
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_deleteCase(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_deleteCase", jsonObj.toString());
            } else {
                Donothing("getJson_patient_deleteCase", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取我的订单
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_getMyOrders(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");
            List<OrderBean> orderBeans = new ArrayList<OrderBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                OrderBean orderBean = new OrderBean();

                String startTime = getString(dataObj, "startTime");
                String id = getString(dataObj, "id");
                String jobtitle = getString(dataObj, "jobtitle");
                String orderNum = getString(dataObj, "orderNum");
                String docName = getString(dataObj, "docName");
                String payStatus = getString(dataObj, "payStatus");
                String deparName = getString(dataObj, "deparName");
                String photo = getString(dataObj, "photo");
                String createDate = getString(dataObj, "createDate");
                String orderStatus = getString(dataObj, "orderStatus");
                String backOrderStatus = getString(dataObj, "backOrderStatus");

                // timeinterval, weekday, monthTime and alltime are copied as strings; no date
                // parsing happens here, so their format is whatever the server sends.
                String timeinterval = getString(dataObj, "timeinterval");
                String weekday = getString(dataObj, "weekday");
                String monthTime = getString(dataObj, "monthTime");
                String alltime = getString(dataObj, "alltime");

                String hospitalName = getString(dataObj, "hospitalName");
                // Relative doctor photos get the picture-host prefix so the list can show them
                // directly; null photos stay null.
                if (photo != null && !photo.contains("http://"))
                    photo = UrlsBase.server("http://picture.example") + photo;

                orderBean.setOrderNum(orderNum);
                orderBean.setCreateDate(createDate);
                orderBean.setStartTime(startTime);
                orderBean.setId(id);
                orderBean.setJobtitle(jobtitle);
                orderBean.setDocName(docName);
                orderBean.setPayStatus(payStatus);
                orderBean.setDeparName(deparName);
                orderBean.setPhoto(photo);
                orderBean.setOrderStatus(orderStatus);
                orderBean.setBackOrderStatus(backOrderStatus);

                orderBean.setTimeinterval(timeinterval);
                orderBean.setWeekday(weekday);
                orderBean.setMonthTime(monthTime);
                orderBean.setAlltime(alltime);

                orderBean.setHospitalName(hospitalName);
                orderBeans.add(orderBean);
            }
            map.put("list", orderBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getMyOrders", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getMyOrders", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 删除收藏的文章
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_delCollection(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_delCollection", jsonObj.toString());
            } else {
                Donothing("getJson_patient_delCollection", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 收藏或者取消收藏文章
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_collectArticle(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // storeStatus and storeNum use the strict org.json getString on data, so a missing key
            // throws a JSONException, and a missing data object throws a NullPointerException;
            // either way the result list comes back empty.
            map.put("storeStatus", dataObj.getString("storeStatus"));
            map.put("storeNum", dataObj.getString("storeNum"));
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_collectArticle", jsonObj.toString());
            } else {
                Donothing("getJson_patient_collectArticle", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 修改密码
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_modifyPwd(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_modifyPwd", jsonObj.toString());
            } else {
                Donothing("getJson_patient_modifyPwd", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取服务条款信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_getSettingContent(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // Lenient read: no data object gives content set to null, not an empty list, and no
            // status check is made.
            JSONObject dataObj = getObject(jsonObj, "data");
            String content = getString(dataObj, "content");
            map.put("content", content);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getSettingContent", jsonObj.toString());
            } else {
                Donothing("getJson_getSettingContent", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取订单信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getOrder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // No status check here: with no data object every field read below is null, but the
            // OrderDetailBean is still built and stored.
            JSONObject dataObj = getObject(jsonObj, "data");
            String startTime = getString(dataObj, "startTime");
            String id = getString(dataObj, "id");
            String jobtitle = getString(dataObj, "jobtitle");
            String docName = getString(dataObj, "docName");
            String payStatus = getString(dataObj, "payStatus");
            // The server key deparName is stored through setDepartName on this bean, while
            // OrderBean in getJson_patient_getMyOrders uses setDeparName.
            String departName = getString(dataObj, "deparName");
            String backOrderStatus = getString(dataObj, "backOrderStatus");
            String createDate = getString(dataObj, "createDate");
            String photo = getString(dataObj, "photo");

            String orderStatus = getString(dataObj, "orderStatus");
            String introduction = getString(dataObj, "introduction");
            String orderNum = getString(dataObj, "orderNum");
            String patientValidCode = getString(dataObj, "patientValidCode");// 验证码
            String meetUrl = getString(dataObj, "meetUrl");// 视频会话地址
            String description = getString(dataObj, "description");// 患者描述
            String gender = getString(dataObj, "gender");// 性别
            String caseTitle = getString(dataObj, "caseTitle");// 病历标题
            String caseDisc = getString(dataObj, "caseDisc");// 病历描述
            String caseId = getString(dataObj, "caseId");// 病历Id
            String docId = getString(dataObj, "docId");// 医生Id
            if (photo != null && !photo.contains("http://"))
                photo = UrlsBase.server("http://picture.example") + photo;
            // Same two-decimal formatting as getJson_getDocServices: "88" becomes "88.00", and a
            // missing or non-numeric price leaves "0.00" instead of failing the order.
            String price = "0.00";
            try {
                price =
                        String.format("%.2f",
                                Double.parseDouble(getString(dataObj, "price")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            OrderDetailBean orderDetailBean = new OrderDetailBean();
            orderDetailBean.setStartTime(startTime);
            orderDetailBean.setId(id);
            orderDetailBean.setJobtitle(jobtitle);
            orderDetailBean.setDocName(docName);
            orderDetailBean.setPrice(price);
            orderDetailBean.setPayStatus(payStatus);
            orderDetailBean.setDepartName(departName);
            orderDetailBean.setBackOrderStatus(backOrderStatus);
            orderDetailBean.setCreateDate(createDate);
            orderDetailBean.setPhoto(photo);

            orderDetailBean.setOrderStatus(orderStatus);
            orderDetailBean.setIntroduction(introduction);
            orderDetailBean.setOrderNum(orderNum);
            orderDetailBean.setPatientValidCode(patientValidCode);
            orderDetailBean.setMeetUrl(meetUrl);
            orderDetailBean.setDescription(description);
            orderDetailBean.setGender(gender);
            orderDetailBean.setCaseTitle(caseTitle);
            orderDetailBean.setCaseDisc(caseDisc);
            orderDetailBean.setCaseId(caseId);
            orderDetailBean.setDocId(docId);
            map.put("bean", orderDetailBean);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getOrder", jsonObj.toString());
            } else {
                Donothing("getJson_getOrder", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 申请退款
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_backOrder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            // Status-only parser; the outcome is carried by status and msg.
            getStatus(jsonObj, map);

            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_backOrder", jsonObj.toString());
            } else {
                Donothing("getJson_backOrder", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 判断是否收藏文章
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_isCollected(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // Gson maps data onto WebViewBean as that class declares its fields; a missing data
            // object makes dataObj.toString() throw, and the result list comes back empty.
            WebViewBean bean =
                    new
                            Gson().fromJson(dataObj.toString(), WebViewBean.class);
            map.put("bean", bean);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_isCollected", jsonObj.toString());
            } else {
                Donothing("getJson_patient_isCollected", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 新增病历图片
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_addCaseImg(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // The id read from data is returned flat in the map; without data the map still gets
            // id set to null.
            String id = getString(dataObj, "id");
            map.put("id", id);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_isCollected", jsonObj.toString());
            } else {
                Donothing("getJson_patient_isCollected", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取某个医生可预约的时间段
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_doc_getDocAppointmentDate(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");
            // Two parallel lists are built: dateList[i] is the date of data[i] and timeList[i]
            // holds that date's slots, so callers must index both with the same i. For data
            // [{date:"d1", times:[{id:"1", time:"t1"}, {id:"2", time:"t2"}]}] the result is
            // dateList ["d1"] and timeList with one inner list of two ServiceTimeBeans.
            List<String> dateList = new ArrayList<String>();// 有效的日期
            List<List<ServiceTimeBean>> timesList =
                    new
                            ArrayList<List<ServiceTimeBean>>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                String date = getString(dataObj, "date");
                dateList.add(date);
                // A date without a times array makes getArray return null and timeArr.length()
                // throw, which empties the whole result rather than skipping that one date.
                JSONArray timeArr = getArray(dataObj, "times");
                List<ServiceTimeBean> timeList =
                        new
                                ArrayList<ServiceTimeBean>();
                for (int j = 0; j < timeArr.length(); j++) {
                    JSONObject timeObj = getObject(timeArr, j);
                    ServiceTimeBean bean = new ServiceTimeBean();
                    String id = getString(timeObj, "id");
                    String time = getString(timeObj, "time");
                    bean.setId(id);
                    bean.setTime(time);
                    timeList.add(bean);
                }
                timesList.add(timeList);
            }
            map.put("dateList", dateList);
            map.put("timeList", timesList);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_doc_getDocAppointmentDate", jsonObj.toString());
            } else {
                Donothing("getJson_doc_getDocAppointmentDate", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 新增订单
     *
     * @param jsonObj
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static List<TypeMap<String, Object>> getJson_addOrder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = (String) map.get("status");
            // Order fields are added only on "200", flat in the map under orderNum, id, docName,
            // price and serviceDate rather than inside a bean.
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                String id = getString(dataObj, "id");
                String docName = getString(dataObj, "docName");
                String orderNum = getString(dataObj, "orderNum");
                String serviceDate = getString(dataObj, "serviceDate");
                // Same price rule as the other parsers: "25" becomes "25.00", and a missing or bad
                // value keeps "0.00".
                String price = "0.00";
                try {
                    price =
                            String.format("%.2f",
                                    Double.parseDouble(getString(dataObj, "price")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("orderNum", orderNum);
                map.put("id", id);
                map.put("docName", docName);
                map.put("price", price);
                map.put("serviceDate", serviceDate);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_addOrder", jsonObj.toString());
            } else {
                Donothing("getJson_addOrder", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 支付返回信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_payOrder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            // Status-only parser; payment success is judged by the caller from status and msg.
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_payOrder", jsonObj.toString());
            } else {
                Donothing("getJson_payOrder", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取病历的详细信息，包含图片
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_getCaseDetail(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = (String) map.get("status");
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                CasesDetailBean casesDetailBean = new CasesDetailBean();
                String id = getString(dataObj, "id");
                String title = getString(dataObj, "title");
                // The case description is read from the key "discription" and stored as caseDisc.
                String caseDisc = getString(dataObj, "discription");
                JSONArray caseImgsArr = getArray(dataObj, "caseImgs");
                List<CasesDetailImgBean> imgList = new ArrayList<>();
                // caseImgs must exist: a null array from getArray makes length() throw and empties
                // the result. Every image also needs filePath, since contains() is called on it
                // below without a null check.
                for (int i = 0; i < caseImgsArr.length(); i++) {
                    JSONObject imgObj = getObject(caseImgsArr, i);
                    CasesDetailImgBean detailImgBean = new CasesDetailImgBean();
                    String imgUrl = getString(imgObj, "filePath");
                    String imgId = getString(imgObj, "id");
                    String caseImgDisc = getString(imgObj, "caseImgDisc");
                    // A relative filePath such as "/c/2.png" becomes the picture-host prefix plus
                    // "/c/2.png"; full URLs are kept.
                    if (!imgUrl.contains("http://"))
                        imgUrl = UrlsBase.server("http://picture.example") + imgUrl;
                    detailImgBean.setImgUrl(imgUrl);
                    detailImgBean.setId(imgId);
                    detailImgBean.setCaseImgDisc(caseImgDisc);
                    imgList.add(detailImgBean);
                }
                casesDetailBean.setId(id);
                casesDetailBean.setTitle(title);
                casesDetailBean.setCaseDisc(caseDisc);
                casesDetailBean.setImgs(imgList);
                map.put("bean", casesDetailBean);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getCaseDetail", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getCaseDetail", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 意见反馈
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_feedback(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            // Status-only parser for feedback submission.
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_feedback", jsonObj.toString());
            } else {
                Donothing("getJson_feedback", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 新增病历
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_patient_addCase(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // Status-only parser for adding a case; no new case id is returned to the caller.
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_addCase", jsonObj.toString());
            } else {
                Donothing("getJson_patient_addCase", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 修改病历图片信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_modifyCaseImg(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_modifyCaseImg", jsonObj.toString());
            } else {
                Donothing("getJson_patient_modifyCaseImg", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 删除病历图片
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_delCaseImg(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_delCaseImg", jsonObj.toString());
            } else {
                Donothing("getJson_patient_delCaseImg", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 修改病历标题和描述
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_modifyCase(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getCaseDetail", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getCaseDetail", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 修改订单状态
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_modifyOrderStatus(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_modifyOrderStatus", jsonObj.toString());
            } else {
                Donothing("getJson_modifyOrderStatus", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取首页数据，包含新订单数
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_getIndexData(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // newOrderCount stays the string the server sent; a caller that needs a number must
            // parse it and must handle null when data or the key is missing.
            String newOrderCount = getString(dataObj, "newOrderCount");
            map.put("newOrderCount", newOrderCount);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getIndexData", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getIndexData", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 得到用户level
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_selectPatientLevel(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // level is kept as a string and read with no status check, so a rejected reply gives
            // level set to null.
            String level = getString(dataObj, "level");
            map.put("level", level);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_selectPatientLevel", jsonObj.toString());
            } else {
                Donothing("getJson_patient_selectPatientLevel", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取分享信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_patient_share(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");

            // All three share values are lenient, so a reply without data still yields a map with
            // content, title and patientDownload set to null.
            String content = getString(dataObj, "content");
            String title = getString(dataObj, "title");
            String patientDownload = getString(dataObj, "patientDownload");

            map.put("content", content);
            map.put("title", title);
            map.put("patientDownload", patientDownload);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_share", jsonObj.toString());
            } else {
                Donothing("getJson_patient_share", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取点赞信息
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_click_parise(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");
            // praiseNum and praiseStatus come back as strings; missing values are null, not zero.
            String praiseNum = getString(dataObj, "praiseNum");
            String praiseStatus = getString(dataObj, "praiseStatus");
            map.put("praiseNum", praiseNum);
            map.put("praiseStatus", praiseStatus);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_click_parise", jsonObj.toString());
            } else {
                Donothing("getJson_click_parise", "jsonObj == null");
            }
        }
        return list;
    }

    /*
     * 获取医生详细资料
     */
    public static List<TypeMap<String, Object>>
    getJson_doc_getDocDetail(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = (String) map.get("status");
            String photo;
            String depar;
            String meetUrl;
            String id;
            String jobtitle;
            String certificate;
            String name;
            String age;
            String gender;
            String isApproved;
            String image2D;
            String introduction;
            String hospital;
            String acdetitle;
            String mobile;
            String deparId;
            String acdetitleId;
            String hospitalId;
            String jobtitleId;
            // Keys here differ from the list parsers: jobtitle, hospital and depar are copied into
            // jobtitleName, hospitalName and deparName, so one DoctorBean type serves both reply
            // shapes.
            if ("200".equals(status)) {
                JSONObject dataObj = getObject(jsonObj, "data");
                deparId = getString(dataObj, "deparId");
                acdetitleId = getString(dataObj, "acdetitleId");
                hospitalId = getString(dataObj, "hospitalId");
                jobtitleId = getString(dataObj, "jobtitleId");
                photo = getString(dataObj, "photo");
                depar = getString(dataObj, "depar");
                meetUrl = getString(dataObj, "meetUrl");
                id = getString(dataObj, "id");
                jobtitle = getString(dataObj, "jobtitle");
                certificate = getString(dataObj, "certificate");
                name = getString(dataObj, "name");
                age = getString(dataObj, "age");
                gender = getString(dataObj, "gender");
                isApproved = getString(dataObj, "isApproved");
                image2D = getString(dataObj, "image2D");
                introduction = getString(dataObj, "introduction");
                hospital = getString(dataObj, "hospital");
                acdetitle = getString(dataObj, "acdetitle");
                mobile = getString(dataObj, "mobile");
                // The photo prefix rule is the same as in the other doctor parsers.
                if (photo != null && !photo.contains("http://"))
                    photo = UrlsBase.server("http://picture.example") + photo;

                // Only id, name, job title, hospital, department, introduction and photo reach the
                // bean; auditStatus and needCheck stay unset here.
                DoctorBean doctorBean = new DoctorBean();
                doctorBean.setId(id);
                doctorBean.setJobtitleName(jobtitle);
                doctorBean.setName(name);
                doctorBean.setHospitalName(hospital);
                doctorBean.setDeparName(depar);
                doctorBean.setIntroduction(introduction);
                doctorBean.setPhoto(photo);
                map.put("bean", doctorBean);
            }
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_doc_getDocDetail", jsonObj.toString());
            } else {
                Donothing("getJson_doc_getDocDetail", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 修改channelId
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_doc_updateChannleID(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            // Status-only parser for the channel id update.
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_doc_updateChannleID", jsonObj.toString());
            } else {
                Donothing("getJson_doc_updateChannleID", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 获取可支付方式
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_getPayOrWithdraw(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            List<String> paylist = new ArrayList<String>();
            // Reads data.pay and puts only each entry's id into paylist, in array order, so
            // paylist holds plain id strings. A missing data object or pay array gives a null
            // array, length() throws, and the result list comes back empty.
            JSONArray dataArr = getArray(getObject(jsonObj, "data"), "pay");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                String payType = getString(dataObj, "id");
                String payTitle = getString(dataObj, "title");
                paylist.add(payType);
            }
            map.put("paylist", paylist);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getPayOrWithdraw", jsonObj.toString());
            } else {
                Donothing("getJson_getPayOrWithdraw", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * 病人优惠券
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_getCouponInfo(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            List<CouponBean> couponBeanlist = new ArrayList<CouponBean>();
            // Reads data.couponNotExpiredGivenList; every field goes through the lenient
            // getString, so a coupon missing a key still appears with that field null, unlike
            // getMyCoupondUnused, where a missing key stops the loop.
            JSONArray dataArr =
                    getArray(getObject(jsonObj, "data"),
                            "couponNotExpiredGivenList");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                CouponBean couponBean = new CouponBean();
                String updateDate;
                String couponName;
                String code;
                String amont;
                String expiedDate;
                String couponInfo;
                String serverName;
                String couponId;
                String type;
                String limitAmont;
                String serviceId;
                String startDate;
                String createDate;
                String status;
                updateDate = getString(dataObj, "updateDate");
                couponName = getString(dataObj, "couponName");
                code = getString(dataObj, "code");
                amont = getString(dataObj, "amont");
                expiedDate = getString(dataObj, "expiedDate");
                couponInfo = getString(dataObj, "couponInfo");
                serverName = getString(dataObj, "serverName");
                couponId = getString(dataObj, "couponId");
                type = getString(dataObj, "type");
                limitAmont = getString(dataObj, "limitAmont");
                serviceId = getString(dataObj, "serviceId");
                startDate = getString(dataObj, "startDate");
                createDate = getString(dataObj, "createDate");
                // This status is the coupon's own field inside the element; it is local to the
                // loop and does not touch the reply status already stored in map.
                status = getString(dataObj, "status");
                couponBean.setUpdateDate(updateDate);
                couponBean.setCouponName(couponName);
                couponBean.setCode(code);
                couponBean.setAmont(amont);
                couponBean.setExpiedDate(expiedDate);
                couponBean.setCouponInfo(couponInfo);
                couponBean.setServerName(serverName);
                couponBean.setCouponId(couponId);
                couponBean.setType(type);
                couponBean.setLimitAmont(limitAmont);
                couponBean.setServiceId(serviceId);
                couponBean.setStartDate(startDate);
                couponBean.setCreateDate(createDate);
                couponBean.setStatus(status);
                couponBeanlist.add(couponBean);
            }
            map.put("list", couponBeanlist);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getPayOrWithdraw", jsonObj.toString());
            } else {
                Donothing("getJson_getPayOrWithdraw", "jsonObj == null");
            }
        }
        return list;
    }

    /**
     * Writes one debug line naming the parser whose try failed; function_name is the label passed
     * by the caller. A json argument equal to a single space picks the empty-json wording, and
     * anything else, including null, gets the read-error wording.
     */
    private static void Donothing(String function_name, String json) {

        if (json != null && json.equals(" ")) {
            log.debug(DEBUG_TAG + "== json为空"
                    + function_name);
        } else {
            log.debug(DEBUG_TAG
                    + "**** json数据读取错误"
                    + function_name);
        }
    }


    /**
     * 获取json中JSONObject元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getJSONObject，不存在时为null
     * @throws JSONException 异常处理
     */
    private static JSONObject getObject(JSONObject jo, String name)
            throws JSONException {

        JSONObject jsonObject = null;// 创建obj
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // returns null and logs the key name at info level; a value of another type, such as a
        // string, still reaches getJSONObject and throws.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonObject = jo.getJSONObject(name);// 返回对应Object
        else {
            Log.i("jsonObject Null", name);// 定位错误，死在哪里
        }
        return jsonObject;// 返回对应Object
    }

    private static JSONObject getObject(JSONArray ja, int index)
            throws JSONException {

        JSONObject jsonObject = null;// 创建obj
        // isNull(index) is also true for an index past the end of the array, so an out-of-range
        // read returns null instead of throwing.
        if (ja != null && !ja.isNull(index))// 判断不为空：非空，非null
            jsonObject = ja.getJSONObject(index);// 返回对应Object
        else {
            Log.i("jsonObject Null", index + "");// 定位错误，死在哪里
        }
        return jsonObject;// 返回对应Object
    }

    /**
     * 获取json中String元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getString，不存在时为null
     * @throws JSONException 异常错误
     */
    private static String getString(JSONObject jo, String name)
            throws JSONException {

        String jsonString = null;// 创建String
        // Every lenient field read in the parsers comes through here, which is why their beans and
        // maps can carry null fields instead of the parse failing.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonString = jo.getString(name);
        else {
            Log.i("jsonString Null", name);
        }
        return jsonString;// 返回String(对应的元素)
    }

    private static String getString(JSONArray ja, int index)
            throws JSONException {

        String jsonString = null;// 创建String
        // Array counterpart of the string helper: a JSON-null element or an index out of range
        // gives null.
        if (ja != null && !ja.isNull(index))// 判断不为空：非空，非null
            jsonString = ja.getString(index);
        else {
            Log.i("jsonArray Null", index + "");
        }
        return jsonString;// 返回String(对应的元素)
    }

    /**
     * 获取json中int元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getInt
     * @throws JSONException 异常错误
     */
    private static int getInt(JSONObject jo, String name) throws JSONException {

        int jsonInt = 0;// 创建Int
        // A missing or null key gives 0, so a caller cannot tell a real 0 from an absent value.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonInt = jo.getInt(name);// 返回对应Int元素
        else {
            Log.i("jsonInt Null", name);
        }
        return jsonInt;// 返回对应Int元素
    }

    /**
     * 获取json中long元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getLong
     * @throws JSONException 异常错误
     */
    private static long getLong(JSONObject jo, String name)
            throws JSONException {

        long jsonLong = 0;// 创建Long
        // Same rule as getInt: absent or null gives 0L.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonLong = jo.getLong(name);// 返回对应Long元素
        else {
            Log.i("jsonLong Null", name);
        }
        return jsonLong;// 返回对应Long元素
    }

    /**
     * 获取json中double元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getDouble
     * @throws JSONException 异常错误
     */
    private static double getDouble(JSONObject jo, String name)
            throws JSONException {

        double jsonDouble = 0.0;// 创建Double
        // Absent or null gives 0.0; a present but non-numeric string still makes getDouble throw.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonDouble = jo.getDouble(name);
        else {
            Log.i("jsonDouble Null", name);
        }
        return jsonDouble;// 返回对应Double元素
    }

    /**
     * 获取json中boolean元素的方法
     *
     * @param jo   JSONObject
     * @param name 元素名
     * @return JSONObject.getBoolean
     * @throws JSONException 异常错误
     */
    private static boolean getBoolean(JSONObject jo, String name)
            throws JSONException {

        boolean jsonBoolean = false;// 创建Boolean
        // Absent or null gives false, which a caller cannot tell apart from a real false.
        if (jo != null && !jo.isNull(name))// 判断不为空：非空，非null
            jsonBoolean = jo.getBoolean(name);// 返回对应Boolean元素
        else {
            Log.i("getBoolean Null", name);
        }
        return jsonBoolean;// 返回对应Boolean元素
    }

    /**
     * 获取json中数组的方法
     *
     * @param jo   JSONObject
     * @param name 数组名
     * @return JSONObject.getJSONArray，不存在时为null
     * @throws JSONException 异常错误
     */
    private static JSONArray getArray(JSONObject jo, String name)
            throws JSONException {

        JSONArray jsonArray = null;
        // A null result here is what makes the list parsers' length() calls throw when an array is
        // missing.
        if (jo != null && !jo.isNull(name))
            jsonArray = jo.getJSONArray(name);
        else {
            Log.i("jsonArray Null", name);
        }
        return jsonArray;
    }

    /**
     * Reads the whole file at jsonPath + jsonName into memory and returns it as text; returnStr is
     * the fallback, returned unchanged when opening or reading fails. The path is plain
     * concatenation, so jsonPath needs its trailing separator: "dir/" + "a.json" gives
     * "dir/a.json", while "dir" + "a.json" gives "dira.json".
     */
    private static String getJsonFile(String returnStr, String jsonPath,
                                      String jsonName) {

        // 拼装路径
        String path = jsonPath + jsonName;

        InputStream in;
        try {
            // 读取JSon格式的文件
            File jsonFile = new File(path);
            in = new FileInputStream(jsonFile);
            OutputStream out = new ByteArrayOutputStream();
            // 流读取
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read() returns -1 at end of file; only len bytes of
            // each chunk are written, so the last, partly filled chunk adds no stray bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            returnStr = out.toString();

            in.close();
            out.close();
        } catch (Exception e) {
            System.out.println("流读取错误 : " + e.toString());
        }
        return returnStr;
    }

    /**
     * 参数获取配置
     */

    public static List<TypeMap<String, Object>> getUpdateConfig(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String,
                Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            if ("200".equals(status)) {
                // Only the first element of the data array is read; an empty array makes get(0)
                // throw.
                JSONArray array = getArray(jsonObj, "data");
                // Every value below uses the strict org.json getString, so one missing key throws,
                // and the catch block, which does nothing, leaves an empty list with no log at
                // all.
                JSONObject ob = (JSONObject) array.get(0);
                // The server key patientGifPath is stored under the map key doctorGifPath; callers
                // must read doctorGifPath.
                map.put("doctorGifPath", ob.getString("patientGifPath"));
                map.put("isOpenUpdate", ob.getString("isOpenUpdate"));
                map.put("updateIntroduce", ob.getString("updateIntroduce"));
                map.put("isOpen", ob.getString("isOpen"));
                map.put("updateUrl", ob.getString("updateUrl"));
                map.put("keyname", ob.getString("keyname"));
                map.put("keynameUpdate", ob.getString("keynameUpdate"));
                map.put("isUpdate", ob.getString("isUpdate"));
                map.put("newVersion", ob.getString("newVersion"));
            }
            list.add(map);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 参数获取配置
     */

    public static ConfigBean getConfigBean(JSONObject jsonObj) {


        // Returns null unless status is "200" and data[0] parses, so callers must check for null.
        ConfigBean bean = null;
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");

            if ("200".equals(status)) {
                JSONArray array = getArray(jsonObj, "data");
                JSONObject ob = (JSONObject) array.get(0);

                // Gson fills the bean from data[0]; cloudClassUrl is then set again from
                // getString, which gives null when that key is missing or JSON null, whatever Gson
                // had set.
                bean = new Gson().fromJson(ob.toString(), ConfigBean.class);
                bean.setCloudClassUrl(getString(ob,
                        "cloudClassUrl"));
            }
        } catch (Exception e) {
        }

        return bean;
    }


    //支付优惠券后的金额
    public static CoupondChangeBean getCoupondChange(JSONObject jsonObj) {

        // Never returns null: on a non-200 status or any failure the fresh bean comes back with
        // its fields unset, so callers detect failure by reading those fields.
        CoupondChangeBean bean = new CoupondChangeBean();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");

            if ("200".equals(status)) {

                JSONObject ob = getObject(jsonObj, "data");
                // Both prices are strict reads; if discountPrice is present but
                // realityPaymentPrice is missing, the exception comes before either setter runs,
                // so neither field is set.
                String discountPrice = ob.getString("discountPrice");
                String realityPaymentPrice = ob.getString("realityPaymentPrice");
                bean.setDiscountPrice(discountPrice);
                bean.setRealityPaymentPrice(realityPaymentPrice);

            }
        } catch (Exception e) {
        }

        return bean;
    }

    //未使用的优惠券
    public static List<MyCoupondUnused> getMyCoupondUnused(JSONObject jsonObj) {

        // The returned list is the one filled in the loop, so when element k throws, the elements
        // before k are kept and the rest are dropped without any log: three coupons where the
        // second lacks code give a list of one.
        List<MyCoupondUnused> list = new ArrayList<MyCoupondUnused>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");

            if ("200".equals(status)) {
                JSONObject obb = getObject(jsonObj, "data");
                // A missing couponNotExpiredList makes getArray return null and length() throw,
                // leaving the list empty; getMyCoupondinvalid checks for this case first.
                JSONArray array = getArray(obb, "couponNotExpiredList");
                for (int i = 0; i < array.length(); i++) {
                    MyCoupondUnused unused = new MyCoupondUnused();
                    // Every field is a strict read, and serviceTimeLength is read here but not in
                    // getJson_getCouponInfo.
                    JSONObject ob = (JSONObject) array.get(i);
                    unused.setServiceTimeLength(ob.getString("serviceTimeLength"));
                    unused.setAmont(ob.getString("amont"));
                    unused.setCode(ob.getString("code"));
                    unused.setCouponId(ob.getString("couponId"));
                    unused.setCouponInfo(ob.getString("couponInfo"));
                    unused.setCouponName(ob.getString("couponName"));
                    unused.setCreateDate(ob.getString("createDate"));
                    unused.setExpiedDate(ob.getString("expiedDate"));
                    unused.setLimitAmont(ob.getString("limitAmont"));
                    unused.setServerName(ob.getString("serverName"));
                    unused.setServiceId(ob.getString("serviceId"));
                    unused.setStartDate(ob.getString("startDate"));
                    unused.setStatus(ob.getString("status"));
                    unused.setType(ob.getString("type"));
                    unused.setUpdateDate(ob.getString("updateDate"));
                    list.add(unused);
                }
            }
        } catch (Exception e) {
        }

        return list;

    }


    //失效的优惠券
    public static List<MyCoupondInvalid> getMyCoupondinvalid(JSONObject jsonObj) {

        List<MyCoupondInvalid> list = new ArrayList<MyCoupondInvalid>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");

            if ("200".equals(status)) {
                JSONObject obb = getObject(jsonObj, "data");
                JSONArray array = getArray(obb, "couponExpiredList");
                // The guard turns a missing or empty couponExpiredList into an empty list
                // directly; a failing element still keeps the items parsed before it, as in
                // getMyCoupondUnused.
                if (array != null && array.length() > 0)
                    for (int i = 0; i < array.length(); i++) {
                        MyCoupondInvalid invalid = new MyCoupondInvalid();
                        JSONObject ob = (JSONObject) array.get(i);
                        invalid.setServiceTimeLength(ob.getString("serviceTimeLength"));
                        invalid.setAmont(ob.getString("amont"));
                        invalid.setCode(ob.getString("code"));
                        invalid.setCouponId(ob.getString("couponId"));
                        invalid.setCouponInfo(ob.getString("couponInfo"));
                        invalid.setCouponName(ob.getString("couponName"));
                        invalid.setCreateDate(ob.getString("createDate"));
                        invalid.setExpiedDate(ob.getString("expiedDate"));
                        invalid.setLimitAmont(ob.getString("limitAmont"));
                        invalid.setServerName(ob.getString("serverName"));
                        invalid.setServiceId(ob.getString("serviceId"));
                        invalid.setStartDate(ob.getString("startDate"));
                        invalid.setStatus(ob.getString("status"));
                        invalid.setType(ob.getString("type"));
                        invalid.setUpdateDate(ob.getString("updateDate"));
                        list.add(invalid);
                    }
            }
        } catch (Exception e) {
        }

        return list;

    }


    /**
     * 添加优惠券
     *
     * @param jsonObj
     * @return
     */
    public static StatusBean addCoupond(JSONObject jsonObj) {

        StatusBean bean = new StatusBean();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);

            // Copies status and msg whatever their values; no "200" check is made, so the caller
            // decides success from the bean's status.
            String status = map.getString("status");
            String msg = map.getString("msg");
            bean.setStatus(status);
            bean.setMsg(msg);
        } catch (Exception e) {
        }

        return bean;
    }


    /**
     * 搜索医生
     *
     * @param jsonObj
     * @return
     */
    public static List<SearchDoctor> searchDoctor(JSONObject jsonObj) {

        List<SearchDoctor> list = new ArrayList<>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);

            String status = map.getString("status");
            String msg = map.getString("msg");
            // On a non-200 status the list comes back empty, the same as when the reply fails to
            // parse, so callers cannot tell "no doctors" from "request rejected".
            if ("200".equals(status)) {
                JSONArray array = getArray(jsonObj, "data");

                // A null or empty data array gives an empty list; a failing element keeps the
                // doctors parsed before it, since the list is filled in place.
                if (null != array && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        SearchDoctor bean = new SearchDoctor();
                        JSONObject ob = (JSONObject) array.get(i);
                        bean.setDeparName(ob.getString("deparName"));
                        bean.setHospitalName(ob.getString("hospitalName"));
                        bean.setId(ob.getString("id"));
                        bean.setIntroduction(ob.getString("introduction"));
                        bean.setJobtitleName(ob.getString("jobtitleName"));
                        bean.setName(ob.getString("name"));
                        // auditStatus is written to both patientAndDoctorStatus and auditStatus;
                        // photo is stored raw, without the host prefix that the other doctor
                        // parsers add.
                        bean.setPatientAndDoctorStatus(ob.getString("auditStatus"));
                        bean.setPhoto(ob.getString("photo"));
                        bean.setAuditStatus(ob.getString("auditStatus"));
                        list.add(bean);
                    }
                }
            }

        } catch (Exception e) {
        }

        return list;
    }


    /**
     * 添加联系人
     *
     * @param jsonObj
     * @return
     */
    public static StatusBean addDoctorNew(JSONObject jsonObj) {

        StatusBean bean = new StatusBean();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            String msg = map.getString("msg");
            if ("200".equals(status)) {
                JSONObject ob = getObject(jsonObj, "data");
                // bean.status ends up as data.status, the inner value, not the envelope's status;
                // on a non-200 reply or a failure it is left unset, and msg is not copied into the
                // bean.
                String status_new = ob.getString("status");

                bean.setStatus(status_new);
            }

        } catch (Exception e) {
        }

        return bean;
    }

    /**
     * 病历添加时先判断是否需要审核
     *
     * @param jsonObj
     * @return AddCheck
     */
    public static AddCheck getAddcheck(JSONObject jsonObj) {

        AddCheck addcheck = new AddCheck();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            if ("200".equals(status)) {
                JSONObject ob = getObject(jsonObj, "data");
                // needcheck is read in this lowercase spelling, unlike the needCheck key in
                // getJson_doc_getDocInfo; a missing key throws and leaves the AddCheck unset.
                String needcheck = ob.getString("needcheck");
                addcheck.setNeedcheck(needcheck);
            }

        } catch (Exception e) {
        }

        return addcheck;
    }

    /**
     * 获取节日活动的配置信息
     *
     * @param jsonObj
     * @return
     */

    public static Festival getFestival(JSONObject jsonObj) {

        Festival f = new Festival();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");

            if ("200".equals(status)) {
                JSONObject oj = getObject(jsonObj, "data");
                String isopen = oj.getString("isOpen");
                String imagestr = oj.getString("image");
                // data.image holds a JSON object encoded as a string, so it is parsed a second
                // time here; pic1, pic2 and pic3 are strict reads, and any missing one makes the
                // method return null.
                JSONObject image = new JSONObject(imagestr);
                String pc1 = image.getString("pic1");
                String pc2 = image.getString("pic2");
                String pc3 = image.getString("pic3");
                // Logs pic1 at error level under the tag "ht" on every successful parse.
                Log.e("ht", "pc1:" + pc1);
                f.setPic1(pc1);
                f.setPic2(pc2);
                f.setPic3(pc3);
                f.setIsOpen(isopen);
                // This early return is the only way to get the bean back; a non-200 status or any
                // exception falls through to return null, and the Festival created above is
                // discarded.
                return f;
            }
        } catch (Exception e) {
        }

        // Callers must check for null, which covers rejected replies, missing fields and bad image
        // JSON alike.
        return null;
    }


    /**
     * 获取更多热门事件
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>> getJson_moreHotEvent(JSONObject jsonObj) {

        // Reads data.midSmallBannerList, the same list getAppBanners stores as "slidelist", but
        // maps each item into HotEventBean with Gson. Any exception, such as a NullPointerException
        // from a missing data object or list, gives an empty list, as the other parsers do.
        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject obb = getObject(jsonObj, "data");
            JSONArray dataArr = getArray(obb,
                    "midSmallBannerList");

            List<HotEventBean> hotEventBeans = new ArrayList<HotEventBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                HotEventBean hotEventBean =
                        new
                                Gson().fromJson(dataObj.toString(),
                                HotEventBean.class);

                hotEventBeans.add(hotEventBean);
            }
            map.put("list", hotEventBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_moreHotEvent", jsonObj.toString());
            } else {
                Donothing("getJson_moreHotEvent", "jsonObj == null");
            }
        }
        return list;
    }


    /**
     * 云课堂支付
     *
     * @param jsonObj
     * @return
     */

    public static CloudPayBean cloudPay(JSONObject jsonObj) {

        CloudPayBean bean = new CloudPayBean();

        // Unlike the reply parsers, this reads no status envelope: command and handlerId come from
        // the top level and the order fields from a nested params object. A null argument or any
        // missing key gives null, since every key is required and one absent field discards the
        // whole bean.
        if (jsonObj != null)
            try {

                bean.setCommand(jsonObj.getString("command"));
                bean.setHandlerId(jsonObj.getString("handlerId"));
                JSONObject jo = jsonObj.getJSONObject("params");
                bean.setOrderId(jo.getString("orderId"));
                bean.setPrice(jo.getString("price"));
                bean.setPaytype(jo.getString("paytype"));
                bean.setTitle(jo.getString("title"));
                bean.setOrderNum(jo.getString("orderNum"));
                bean.setCloudClassId(jo.getString("cloudClassId"));
                bean.setDocId(jo.getString("docId"));
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
        else
            bean = null;

        return bean;
    }


    /**
     * 获取云课堂订单
     *
     * @param jsonObj
     * @return
     */
    public static List<TypeMap<String, Object>>
    getJson_Cloud_getMyOrders(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONArray dataArr = getArray(jsonObj, "data");
            List<CloudItemBean> orderBeans = new ArrayList<CloudItemBean>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = getObject(dataArr, i);
                CloudItemBean orderBean = new CloudItemBean();

                // Every field uses the strict org.json getString, so one element missing any key,
                // for example docname, spelled in lowercase here, empties the whole result, not
                // just that order.
                String classendtime = dataObj.getString("classEndTime");
                String docid = dataObj.getString("docId");
                String price = dataObj.getString("price");
                String ordernum = dataObj.getString("orderNum");
                String classstarttime = dataObj.getString("classStartTime");
                String id = dataObj.getString("id");
                String hospitalname = dataObj.getString("hospitalName");
                String docname = dataObj.getString("docname");
                String payStatus = dataObj.getString("payStatus");
                String weekday = dataObj.getString("weekday");
                String monthTime = dataObj.getString("monthTime");
                String alltime = dataObj.getString("alltime");
                String photo = dataObj.getString("photo");
                String classid = dataObj.getString("classId");
                String begintime = dataObj.getString("beginTime");
                String cancelStatus = dataObj.getString("cancelStatus");
                String classtitle = dataObj.getString("classTitle");
                String timeinterval = dataObj.getString("timeinterval");
                String orderid = dataObj.getString("orderId");
                // Relative photo paths get the picture-host prefix, as in the other order parsers.
                if (photo != null && !photo.contains("http://"))
                    photo = UrlsBase.server("http://picture.example") + photo;

                orderBean.setClassEndTime(classendtime);
                orderBean.setDocId(docid);
                orderBean.setPrice(price);
                orderBean.setOrderNum(ordernum);
                orderBean.setClassStartTime(classstarttime);
                orderBean.setId(id);
                orderBean.setHospitalName(hospitalname);
                orderBean.setDocname(docname);
                orderBean.setPayStatus(payStatus);
                orderBean.setWeekday(weekday);
                orderBean.setMonthTime(monthTime);
                orderBean.setAlltime(alltime);
                orderBean.setPhoto(photo);
                orderBean.setClassId(classid);
                orderBean.setBeginTime(begintime);
                orderBean.setCancelStatus(cancelStatus);
                orderBean.setClassTitle(classtitle);
                orderBean.setTimeinterval(timeinterval);
                orderBean.setOrderId(orderid);
                orderBeans.add(orderBean);
            }
            map.put("list", orderBeans);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_patient_getMyOrders", jsonObj.toString());
            } else {
                Donothing("getJson_patient_getMyOrders", "jsonObj == null");
            }
        }
        return list;
    }

    /***
     * 云课堂详情
     *
     * @param jsonObj
     * @return
     */
    public static CloudDetail cloudDetail(JSONObject jsonObj) {

        CloudDetail bean = new CloudDetail();

        if (jsonObj != null)
            try {
                TypeMap<String, Object> map = new TypeMap<String, Object>();
                getStatus(jsonObj, map);
                String status = map.getString("status");
                if ("200".equals(status)) {
                    JSONObject oj = getObject(jsonObj, "data");
                    // Gson maps data onto CloudDetail first; the pic fields are then filled from
                    // the image string below.
                    bean = new Gson().fromJson(oj.toString(), CloudDetail.class);

                    String image = oj.getString("image"); // 图片
                    // The image string is parsed as JSON only when it names pic1, pic2 and pic3,
                    // so an image without those names leaves the pic fields as Gson set them
                    // instead of throwing; a missing image key itself throws and makes the method
                    // return null.
                    if (image.contains("pic1") && image.contains("pic2") && image.contains("pic3")) {
                        JSONObject jj = new JSONObject(image);
                        bean.setPic1(jj.getString("pic1"));
                        bean.setPic2(jj.getString("pic2"));
                        bean.setPic3(jj.getString("pic3"));
                    }

                } else {
                    // Any status other than "200" gives null, and so does a null argument or an
                    // exception, so callers cannot tell these cases apart.
                    bean = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bean = null;
            }
        else
            bean = null;

        return bean;
    }

    /**
     * 取消订单
     *
     * @param jsonObj
     * @return
     */

    public static boolean cloudCancle(JSONObject jsonObj) {

        boolean flag = false;
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            String status = map.getString("status");
            String msg = map.getString("msg");
            // true only for status "200"; a null reply, a missing status or any other status gives
            // false, and msg is not passed back to the caller.
            if ("200".equals(status)) {
                flag = true;
            }
        } catch (Exception e) {
        }

        return flag;
    }


    /**
     * 获取创建的HYH订单
     *
     * @param jsonObj
     * @return
     */

    public static List<TypeMap<String, Object>> getJson_getCreateHYHorder(JSONObject jsonObj) {

        List<TypeMap<String, Object>> list = new ArrayList<TypeMap<String, Object>>();
        try {
            TypeMap<String, Object> map = new TypeMap<String, Object>();
            getStatus(jsonObj, map);
            JSONObject dataObj = getObject(jsonObj, "data");

            map.put("price", getString(dataObj, "price"));
            map.put("orderNum", getString(dataObj, "orderNum"));
            map.put("id", getString(dataObj, "id"));
            // data.status is stored as orderStatus so it does not overwrite the envelope status
            // that getStatus already put under "status". All four values are lenient reads with no
            // status check, so a rejected reply still yields a map with nulls.
            map.put("orderStatus", getString(dataObj, "status"));
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
            if (jsonObj != null) {
                Donothing("getJson_getDocServices", jsonObj.toString());
            } else {
                Donothing("getJson_getDocServices", "jsonObj == null");
            }
        }
        return list;
    }

}
