/*
 * Holds the client's server locations as string constants (a base address, path prefixes and many
 * endpoint paths grouped by feature), plus a fixed list of card type codes and an MD5 hex helper.
 * Every member is static and every string is final, so nothing here keeps state, and cardType and
 * md5 build a fresh result on each call. Most endpoint paths begin with a slash while a few do
 * not, and several end with a slash to take a trailing value, so code that joins them to the base
 * and prefixes has to account for each form.
 */
package com.norvovex.app.consts;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class API {
	   /**
	    * Only absolute address in this class; every other string is a relative path or path piece
	    * that still needs a host in front of it.
	    */
	   public final static String BASIC_URL = "http://m.service.example:8888/";

	// 通道类型
	public final static String CHANNELTYPE = "1";
	/**
	 * Each prefix already ends with a slash, so a piece appended to it does not need to add one.
	 */
	public final static String PREFIX_IMAGE = "merchant-icon/";
    public final static String PREFIX_URL = "hro/";
    /**
     * Equals PREFIX_URL with a version segment added; changing one does not update the other.
     */
    public final static String PREFIX_PATH = "hro/v1/";

	// 访问商户
	public final static String VISITMERCHANT = "/appUser/visitMerchant";
	// 用户登录
	public final static String USERLOGIN = "/appUser/userLogin";
	// 查询商品模板
	public final static String GETTEMPLATEOFITEM = "/items/getTemplateOfItem";
	// 修改个人信息
	public final static String MODIFYPERSONALMESSAGE = "/appUser/modifyPersonalMessage";
	// 查询地址列表
	public final static String GETADDRESSLIST = "/appUser/getAddressList";
	//修改支付密码
	public final static String MODIFYPASSWORD = "/pay/modifyPassword";
	// 保存用户地址信息
	public final static String ADDADDRESS = "/appUser/addAddress";
	// 获取用户默认地址
	public final static String GETDEFAULTADDRESS = "/appUser/getDefaultAddress";
	// 修改用户地址信息
	public final static String MODIFYADDRESS = "/appUser/modifyAddress";
//删除地址
	public final static String DELETEADDRESS="/appUser/deleteAddress";
	// 查询进度明细信息
	public final static String QUERYPROGRESSDETAILS = "/appUser/queryProgressDetails";
	// 查询进度列表
	public final static String QUERYPROGRESSLIST = "/appUser/queryProgressList";
	// 取消
	public final static String CANCEL = "/appUser/cancel";

	// 获取订单列表
	public final static String GETORDERLIST = "/order/getOrderList";
	// 获取支付账户
	public final static String GETPAYMENTACCOUNT = "/pay/getPaymentAccount";
	// 获取社保详情
	public final static String GETDETAILS = "/socialSecurity/getDetails";
	// 获取可用商品列表
	public final static String GETAVAILABLEITEMLIST = "/appUser/getAvailableItemList";
	// 发送验证码
	public final static String SENDVERIFYCODE = "/appUser/sendVerifyCode";
	// 申请
	public final static String APPLY = "/appUser/apply";
	// 修改登录密码
	public final static String MODIFYPASSWORDLOGIN = "/appUser/modifyPassword";
	// 查询订单详单
	public final static String ORDERDETAIL = "/order/orderDetail";
	// 查询绑定手机号
	public final static String GETUSERMOBILE = "/appUser/getUserMobile";
	// 修改手机号码
	public final static String MODIFYMOBILE = "/appUser/modifyMobile";
	// 修改邮箱
	public final static String MODIFYEMAIL = "/appUser/modifyEmail";
	// 交易详情list
	public final static String GETACCOUNTLOG = "/order/getAccountLog";
	// 充值流水list
	public final static String GETRECHARGELIST = "/pay/getRechargeList";
	//忘记密码
	public final static String FORGETPASSWORD = "/appUser/forgetPassword";
	//访客忘记密码
	public final static String FORGETPASSWORDFORVISITOR = "/appUser/forgetPasswordForVisitor";
	//忘记支付密码
	public final static String FORGOTPASSWORD = "/pay/forgotPassword";
	//初始化支付密码
	public final static String INITPASSWORD = "/pay/initPassword";
	//查询支付账户状态
	public final static String PAYMENTACCOUNTSTATUS = "/pay/getPaymentAccountStatus";
	//礼品兑换
	public final static String GIFTEXCHANGE="/pay/giftExchange";
	//查询账户社保信息
	public final static String GETSOCIALSECURITYLIST="/socialSecurity/getList";
	//查询工资详情
	public final static String GETDETAILSSALARY="/salary/getDetails";
	//查询工资列表
	public final static String GETSALARYLIST="/salary/getList";
	//查询账户公积金信息
	public final static String GETHOUSINGFUND="/housingFund/getAll";



	//创建订单
	public final static String CREATEORDER = "/order/createOrder";
	
	// 商品列表
    public final static String LIST = "goods/list";
    // 商品详情
    public final static String GOODSDETAILS = "goods/detail/";
	// 获取物流
    public final static String GETEXPRESS = "/order/getExpressData/";

	// 商户列表（5）
	public final static String GETMERCHANTLIST5 = "/appUser/getMerchantList/5";
	// 商户列表
	public final static String GETMERCHANTLIST = "/appUser/getMerchantList/";
	//首页Banner
	public final static String GETHOMEBANNER="/appUser/getHomeBanner";

	// 快捷登录
	public final static String QUICKLOGIN = "/appUser/quickLogin";
	// 获取欢迎页
	public final static String GETWELCOMEPAGES = "/appUser/getWelcomePages";
	// 获取1号店授权地址
	public final static String GETYHDOAUTHURL = "/appUser/getYHDOAuthUrl";
	// 获得行业信息
	public final static String GETINDUSTRIES = "/appUser/getIndustries";
	// 快捷注册
	public final static String QUICKREGISTER = "/appUser/quickRegister";
	// 用户注册
	public final static String USERREGISTER = "/appUser/userRegister";
	// 获取版本信息
	public final static String GETVERSIONINFO = "/appUser/getVersionInfo";

	
	/**
	 * Holds the same number as Constants.WARNING_4601, which is documented there as a server error
	 * code; a change to one does not follow to the other.
	 */
	public final static int ERROR4601=4601;
	
	// 卡类型
	public  static String [] cardType(){
		  // A new array is built on each call, so a caller may modify the returned codes without
		  // affecting later calls.
		  return new String[]{"9N0001", "9N0002", "9N0003"};
		 }

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of str as lowercase hex; str must not be null
	 * because getBytes is called on it directly.
	 */
	public static String md5(String str) {

		byte[] digest = null;
		try {

			MessageDigest md = MessageDigest
					.getInstance("MD5");

			// The Java platform requires every implementation to support both MD5 and UTF-8, so
			// the two catch branches below are not reached in practice.
			digest = md.digest(str.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An MD5 digest is 16 bytes, so the builder is sized for the 32 hex characters the result
		// has.
		StringBuilder hexString = new StringBuilder(digest.length * 2);
		for (byte aDigest : digest) {
			// Masking turns the signed byte into 0 to 255, e.g. byte -15 becomes 241, printed as
			// f1.
			int hex = aDigest & 0xFF;

			// toHexString drops leading zeros, so 10 would print as a alone; the added 0 makes it
			// 0a and keeps every byte at two characters.
			if (hex < 0x10) {
				hexString.append('0');
			}
			hexString.append(Integer.toHexString(hex));

		}
		return hexString.toString();

	}
}
