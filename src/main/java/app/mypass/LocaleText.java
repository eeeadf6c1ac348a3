/*
 * Returns user-facing strings in simplified Chinese, traditional Chinese or English. initLocale
 * reads the default locale and sets two static flags; textFor then switches on a TextKey and
 * returns the matching text, falling back to English when neither flag is set. The flags change
 * only in initLocale, so textFor returns English until it has run, and a later locale change is
 * not seen until it runs again.
 */
package app.mypass;

import java.util.Locale;

public class LocaleText {
   /**
    * Written only by initLocale; both can be true at once, in which case the simplified text wins
    * wherever the two are tested separately.
    */
   public static boolean simplifiedChinese;
   public static boolean traditionalChinese;

   /**
    * A null key makes the switch throw NullPointerException. Every TextKey constant has a case, so
    * the empty-string default is reached only by a constant added without one. Some keys share one
    * Chinese text for both flags and some test the English case first; the result follows the same
    * flags either way.
    */
   public static String textFor(LocaleText.TextKey key) {
      switch(key) {
      // In each case that tests the flags separately, simplified is checked before traditional, so
      // a locale that sets both flags gets simplified text.
      case MY_LOCATION_ORDER_RESTORE_TIP:
         if(simplifiedChinese) {
            return "已购买该产品，请尝试恢复购买";
         }

         if(traditionalChinese) {
            return "已購買該產品，請嘗試恢復購買";
         }

         return "Already purchased this product, please try to restore";
      // Tests the English case first; both Chinese flags share the same bilingual slogan.
      case MY_LOCATION_TORSAVO_SLOGAN:
         if(!simplifiedChinese && !traditionalChinese) {
            return "Only Play Boutique Game";
         }

         return "EXAMPLE STUDIO | 只玩精品";
      // Both Chinese branches return identical text, so only the English fallback differs.
      case MY_LOCATION_TORSAVO:
         if(simplifiedChinese) {
            return "示例工作室";
         }

         if(traditionalChinese) {
            return "示例工作室";
         }

         return "EXAMPLE STUDIO";
      case MY_LOCATION_ORDER_FAILED:
         if(simplifiedChinese) {
            return "下单失败";
         }

         if(traditionalChinese) {
            return "下單失敗";
         }

         return "Order failed";
      // Both Chinese flags share the simplified-character text here.
      case MY_LOCATION_DOWNLOAD_FAILED:
         if(!simplifiedChinese && !traditionalChinese) {
            return "Download failed";
         }

         return "下载失败";
      // Format pattern with three %d values and a literal percent sign: String.format(text, 42,
      // 21, 50) gives " Downloading...42%(21/50M)" in English, including the leading space.
      case MY_LOCATION_DOWNLOAD_ING_TIP:
         if(simplifiedChinese) {
            return "正在下载：%d%%(%d/%dM)";
         }

         if(traditionalChinese) {
            return "正在下載：%d%%(%d/%dM)";
         }

         return " Downloading...%d%%(%d/%dM)";
      case MY_LOCATION_SETTING:
         if(simplifiedChinese) {
            return "设置";
         }

         if(traditionalChinese) {
            return "設定";
         }

         return "Setting";
      // Takes one %s argument, and both Chinese flags share one pattern.
      case MY_LOCATION_UPDATE_VERSION:
         if(simplifiedChinese || traditionalChinese) {
            return "版本更新（%s）";
         }

         return "New Version (%s)";
      case MY_LOCATION_ORDER:
         if(simplifiedChinese) {
            return "收银台";
         }

         if(traditionalChinese) {
            return "收銀台";
         }

         return "Cash Register";
      case MY_LOCATION_CHECK_NETWORK:
         if(simplifiedChinese) {
            return "当前网络不可用，请检查网络";
         }

         if(traditionalChinese) {
            return "當前網絡不可用，請檢查網絡";
         }

         return "Please check the network";
      case MY_LOCATION_LOGOUT_SUCCESS:
         if(simplifiedChinese) {
            return "注销成功";
         }

         if(traditionalChinese) {
            return "註銷成功";
         }

         return "Logout successful";
      case MY_LOCATION_INSTALL:
         if(simplifiedChinese) {
            return "安装更新";
         }

         if(traditionalChinese) {
            return "安裝更新";
         }

         return "Install";
      case MY_LOCATION_REQUEST_WAITING:
         if(simplifiedChinese) {
            return "正在请求，请稍候...";
         }

         if(traditionalChinese) {
            return "正在請求，請稍候...";
         }

         return "Please wait...";
      // One %d followed by a literal percent sign, so formatting with 75 gives "
      // Downloading...75%" in English.
      case MY_LOCATION_TIP_DOWNLOAD_ING:
         if(simplifiedChinese) {
            return "正在下载：%d%%";
         }

         if(traditionalChinese) {
            return "正在下載：%d%%";
         }

         return " Downloading...%d%%";
      // Unlike the two progress patterns, this text has no format specifiers and can be shown as
      // is.
      case MY_LOCATION_DOWNLOAD_ING:
         if(simplifiedChinese) {
            return "后台下载中，请稍后...";
         }

         if(traditionalChinese) {
            return "後台下載中，請稍後...";
         }

         return " Downloading...";
      // Both Chinese flags share one text here.
      case MY_LOCATION_UPDATE_LATER:
         if(simplifiedChinese || traditionalChinese) {
            return "以后再说";
         }

         return "Later";
      case MY_LOCATION_OPEN:
         if(simplifiedChinese) {
            return "前往开启";
         }

         if(traditionalChinese) {
            return "前往開啟";
         }

         return "Open";
      case MY_LOCATION_NOT_LOGIN:
         if(simplifiedChinese) {
            return "用户未登录，请先登录";
         }

         if(traditionalChinese) {
            return "用戶未登錄，請先登錄";
         }

         return "Please login";
      case MY_LOCATION_ORDER_SUCCESS:
         if(simplifiedChinese) {
            return "下单成功";
         }

         if(traditionalChinese) {
            return "下單成功";
         }

         return "Order successful";
      case MY_LOCATION_TIP_OPEN_FLOAT:
         if(simplifiedChinese) {
            return "开启悬浮窗权限，获得更多游戏体验哦~";
         }

         if(traditionalChinese) {
            return "開啟懸浮窗權限，獲得更多遊戲體驗哦~";
         }

         return "Open the floating window permission to get more game experience";
      // Shared by both Chinese flags, like the cancel, later and update-now keys.
      case MY_LOCATION_TIP:
         if(simplifiedChinese || traditionalChinese) {
            return "提示";
         }

         return "Tip";
      case MY_LOCATION_CANCEL:
         if(simplifiedChinese || traditionalChinese) {
            return "取消";
         }

         return "Cancel";
      case MY_LOCATION_DOWNLOAD_NOW:
         if(simplifiedChinese) {
            return "立即下载";
         }

         if(traditionalChinese) {
            return "立即下載";
         }

         return "Download";
      case MY_LOCATION_TIP_INSTALL_FAILED:
         if(simplifiedChinese) {
            return "安装失败，需要打开未知来源权限，请去设置中开启权限";
         }

         if(traditionalChinese) {
            return "安裝失敗，需要打開未知來源權限，請去設定中開啟權限";
         }

         return "Installation failed, you need to open the unknown source permission, please go to the settings to open the permission";
      case MY_LOCATION_USER_CENTER:
         if(simplifiedChinese) {
            return "用户中心";
         }

         if(traditionalChinese) {
            return "用戶中心";
         }

         return "User Center";
      case MY_LOCATION_OK:
         if(simplifiedChinese) {
            return "确定";
         }

         if(traditionalChinese) {
            return "確定";
         }

         return "OK";
      case MY_LOCATION_RETRY:
         if(simplifiedChinese) {
            return "重试";
         }

         if(traditionalChinese) {
            return "重試";
         }

         return "Retry";
      case MY_LOCATION_NOT_INITED:
         if(simplifiedChinese) {
            return "未初始化通行证，请先初始化";
         }

         if(traditionalChinese) {
            return "未初始化通行證，請先初始化";
         }

         return "Uninitialized, Please initialize";
      // The English text here is the same as for MY_LOCATION_ORDER_CANCEL, while the Chinese texts
      // are longer than that key's.
      case MY_LOCATION_ORDER_CANCEL_TIP:
         if(simplifiedChinese) {
            return "下单取消，如成功却未到账请联系客服";
         }

         if(traditionalChinese) {
            return "下單取消，如成功卻未到賬請聯繫客服";
         }

         return "Order cancel";
      case MY_LOCATION_UPDATE_NOW:
         if(simplifiedChinese || traditionalChinese) {
            return "立即更新";
         }

         return "Update";
      case MY_LOCATION_TIP_BIG_INFO:
         if(simplifiedChinese) {
            return "当前金额不可使用该方式，请选择其他方式！";
         }

         if(traditionalChinese) {
            return "當前金額不可使用該方式，請選擇其他方式！";
         }

         return "This method is not available for the current amount. Please choose another method!";
      // Ends in a colon, with a trailing space in English, so any detail joined after it reads as
      // one line.
      case MY_LOCATION_ORDER_FAILED_TIP:
         if(simplifiedChinese) {
            return "下单失败：";
         }

         if(traditionalChinese) {
            return "下單失敗：";
         }

         return "Order failed : ";
      case MY_LOCATION_TIP_INSTALL:
         if(simplifiedChinese) {
            return "如未安装成功，请重试";
         }

         if(traditionalChinese) {
            return "如未安裝成功，請重試";
         }

         return "If it is not installed successfully, please try again";
      case MY_LOCATION_LOGIN_FAILED:
         if(simplifiedChinese) {
            return "登录失败";
         }

         if(traditionalChinese) {
            return "登錄失敗";
         }

         return "Login failed";
      case MY_LOCATION_PLAY:
         if(simplifiedChinese) {
            return "进入游戏";
         }

         if(traditionalChinese) {
            return "進入遊戲";
         }

         return "Play";
      case MY_LOCATION_TIP_OPEN_INFO:
         if(simplifiedChinese) {
            return "未安装相关应用，请先安装";
         }

         if(traditionalChinese) {
            return "未安裝相關應用，請先安裝";
         }

         // The English text is shorter than the Chinese ones and says only that the feature is not
         // supported.
         return "Not Support";
      case MY_LOCATION_LOGIN_CANCEL:
         if(simplifiedChinese) {
            return "登录取消";
         }

         if(traditionalChinese) {
            return "登錄取消";
         }

         return "Login cancel";
      case MY_LOCATION_ORDER_CANCEL:
         if(simplifiedChinese) {
            return "下单取消";
         }

         if(traditionalChinese) {
            return "下單取消";
         }

         return "Order cancel";
      case MY_LOCATION_LOGIN_WAITING:
         if(simplifiedChinese) {
            return "正在登陆，请稍候...";
         }

         if(traditionalChinese) {
            return "正在登陸，請稍候...";
         }

         return "Logging in, Please wait...";
      case MY_LOCATION_LOGIN_SUCCESS:
         if(simplifiedChinese) {
            return "登录成功";
         }

         if(traditionalChinese) {
            return "登錄成功";
         }

         return "Login successful";
      // Reached only by a constant without its own case; callers get an empty string rather than
      // an exception.
      default:
         return "";
      }
   }

   /**
    * Locale.toString gives language_COUNTRY plus, when a script is set, a "_#Hans" or "_#Hant"
    * suffix, and the substring tests cover both forms. Examples: zh_CN sets simplified,
    * zh_HK_#Hant sets traditional, zh_SG without a script sets neither and falls back to English,
    * and zh_CN_#Hant sets both.
    */
   public static void initLocale() {
      String localeName = Locale.getDefault().toString();
      simplifiedChinese = localeName.contains("zh_CN") || localeName.contains("Hans");
      traditionalChinese = localeName.contains("zh_TW") || localeName.contains("zh_HK") || localeName.contains("Hant");
   }

   /**
    * Keys accepted by textFor; a new constant needs its own case there, or textFor returns an
    * empty string for it.
    */
   public enum TextKey {
      MY_LOCATION_OK,
      MY_LOCATION_CANCEL,
      MY_LOCATION_RETRY,
      MY_LOCATION_SETTING,
      MY_LOCATION_OPEN,
      MY_LOCATION_NOT_INITED,
      MY_LOCATION_REQUEST_WAITING,
      MY_LOCATION_NOT_LOGIN,
      MY_LOCATION_LOGIN_WAITING,
      MY_LOCATION_LOGIN_FAILED,
      MY_LOCATION_LOGIN_SUCCESS,
      MY_LOCATION_LOGIN_CANCEL,
      MY_LOCATION_LOGOUT_SUCCESS,
      MY_LOCATION_UPDATE_VERSION,
      MY_LOCATION_UPDATE_NOW,
      MY_LOCATION_UPDATE_LATER,
      MY_LOCATION_DOWNLOAD_NOW,
      MY_LOCATION_DOWNLOAD_ING,
      MY_LOCATION_DOWNLOAD_ING_TIP,
      MY_LOCATION_DOWNLOAD_FAILED,
      MY_LOCATION_INSTALL,
      MY_LOCATION_PLAY,
      MY_LOCATION_USER_CENTER,
      MY_LOCATION_CHECK_NETWORK,
      MY_LOCATION_TIP,
      MY_LOCATION_TIP_BIG_INFO,
      MY_LOCATION_TIP_OPEN_INFO,
      MY_LOCATION_TIP_INSTALL,
      MY_LOCATION_TIP_INSTALL_FAILED,
      MY_LOCATION_TIP_OPEN_FLOAT,
      MY_LOCATION_TIP_DOWNLOAD_ING,
      MY_LOCATION_ORDER,
      MY_LOCATION_ORDER_FAILED,
      MY_LOCATION_ORDER_SUCCESS,
      MY_LOCATION_ORDER_CANCEL,
      MY_LOCATION_ORDER_FAILED_TIP,
      MY_LOCATION_ORDER_CANCEL_TIP,
      MY_LOCATION_ORDER_RESTORE_TIP,
      MY_LOCATION_TORSAVO,
      MY_LOCATION_TORSAVO_SLOGAN
   }
}
