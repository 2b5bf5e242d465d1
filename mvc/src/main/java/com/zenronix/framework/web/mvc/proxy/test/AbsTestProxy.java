/*
 * Produces JSON response text for a request-type name by appending it to a caller-supplied
 * StringBuilder. invokePub compares the type against a fixed set of names and, on a match, appends
 * the matching static final JSON body. Any other name gets a generic body built from a shared
 * header, the type name itself and a shared footer. The class keeps no mutable state: every body
 * comes from compile-time constants, and output builds up only in the builder the caller owns. The
 * constants are package-private, so other classes in this package can read them directly.
 */
package com.zenronix.framework.web.mvc.proxy.test;

import com.zenronix.framework.web.mvc.proxy.http.AbsHttpClient;

/**
 * Being abstract, it cannot be instantiated itself. Concrete subclasses inherit invokePub and the
 * empty init. Only subclasses in this same package can read the package-private constants by name.
 */
public abstract class AbsTestProxy extends AbsHttpClient
{	
	// 统一的协议串首字符串
	static final String PROTOCOL_HEAD = "{\"TcpCont\":{\"BusCode\":\"\",\"ServiceCode\":\"TUX_CRM_ODM_QUERYR\",\"ServiceContractVer\":\"null\",\"ActionCode\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"TransactionID\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"ServiceLevel\":\"1\",\"SrcOrgID\":\"\",\"SrcSysID\":\"null\",\"SrcSysSign\":\"\",\"DstOrgID\":\"\",\"ReqTime\":\"20110810151608\",\"RspTime\":\"20110810151609\",\"MonitorExt\":\"\",\"ResCode\": \"0\",\"ResDesc\": \"ok\",\"Response\":{\"RspCode\":\"0000\",\"RspDesc\":\"ok\",\"RspType\":\"0\"}},\"SvcCont\":{\"SOO\":[ ";
		
	// 统一的协议串结尾字符串
	static final String PROTOCOL_FOOT = "]}}";

	// 单个服务header字符串
	static final String DEFAULE_HEAD_REQ_TYPE = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"8\",\"SOO_ID\":\"\",\"TYPE\":\"";
	
	// 单个服务foot字符串
	static final String DEFAULE_FOOT_REQ_TYPE = "\"},\"PROD_OFFER\":[{\"OFFER_ID\":100000021,\"OFFER_NAME\":\"短信包_5元包100条短信\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046581,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"}],\"CUST_ORDER_ID\": \"12132232\",\"CUST_ID\": \"12132232\",\"PRODUCT_ATTR\":[],\"IS_VIP\": \"1\",\"OFFER_KIND\":[{\"OFFER_KIND_ID\":\"1\",\"OFFER_KIND_NAME\":\"语音类\",\"ROLE_NUM_MAX\":1,\"ROLE_NUM_MIN\":1}]}";

	// 保存订单数据，完全模拟前置机返回的数据。
	static final String SAVE_RES_JSON_BUF = "{\"SvcCont\":{\"SOO\":[{\"CUST_ORDER_ID\":\"80461569\",\"PUB_RES\":{\"TYPE\":\"ADD_CUSTOMER_ORDER_REQ_TYPE\",\"SVC_COUNT_TOTAL\":1,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_ORDER_ITEM_REQ_TYPE\",\"SVC_COUNT_TOTAL\":4,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_ORDER_ITEM_REL_REQ_TYPE\",\"SVC_COUNT_TOTAL\":3,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_PROD_OFFER_INST_REQ_TYPE\",\"SVC_COUNT_TOTAL\":1,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"SAVE_OFFER_STRA_INST\",\"SVC_COUNT_TOTAL\":1,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"SAVE_PROD_OFFER_INST_ATTR\",\"SVC_COUNT_TOTAL\":0,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_OFFER_PROD_INST_REL_REQ_TYPE\",\"SVC_COUNT_TOTAL\":3,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_PROD_INST_REQ_TYPE\",\"SVC_COUNT_TOTAL\":3,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"SAVE_PROD_INST_ATTR_REQ_TYPE\",\"SVC_COUNT_TOTAL\":13,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_PROD_INST_ACC_NBR_REQ_TYPE\",\"SVC_COUNT_TOTAL\":3,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ADD_PROD_INST_ACCT_REQ_TYPE\",\"SVC_COUNT_TOTAL\":3,\"SOO_ID\":\"\"}},{\"PUB_RES\":{\"TYPE\":\"ORDER_HANDLE_COM\",\"SVC_COUNT_TOTAL\":0,\"SOO_ID\":\"\"}}]},\"TcpCont\":{\"BusCode\":\"\",\"ServiceCode\":\"TUX_CRM_ODM_QUERYR\",\"ServiceContractVer\":\"null\",\"ActionCode\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"TransactionID\":\"b64b0437-6ae7-40dc-ab1d-956e8c2\",\"ServiceLevel\":\"1\",\"SrcOrgID\":\"\",\"SrcSysID\":\"null\",\"SrcSysSign\":\"\",\"DstOrgID\":\"\",\"ReqTime\":\"20110810151608\",\"RspTime\":\"20110810151609\",\"MonitorExt\":\"\",\"ResCode\":\"0\",\"ResDesc\":\"ok\",\"Response\":{\"RspCode\":\"0000\",\"RspDesc\":\"ok\",\"RspType\":\"0\"}}}";
	
	// 模拟区域CODE
	static final String QUERY_EMPALL_LATN = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"18\",\"SOO_ID\":\"\",\"TYPE\":\"QUERY_EMPALL_LATN\"},\"EMP_LATN_INFO\":[{\"COMMON_REGION_ID\":\"888\",\"REGION_NAME\":\"全省\"},{\"COMMON_REGION_ID\":\"553\",\"REGION_NAME\":\"芜湖分公司\"},{\"COMMON_REGION_ID\":\"554\",\"REGION_NAME\":\"淮南分公司\"},{\"COMMON_REGION_ID\":\"555\",\"REGION_NAME\":\"马鞍山分公司\"},{\"COMMON_REGION_ID\":\"556\",\"REGION_NAME\":\"安庆分公司\"},{\"COMMON_REGION_ID\":\"557\",\"REGION_NAME\":\"宿州分公司\"},{\"COMMON_REGION_ID\":\"558\",\"REGION_NAME\":\"阜阳分公司\"},{\"COMMON_REGION_ID\":\"559\",\"REGION_NAME\":\"黄山分公司\"},{\"COMMON_REGION_ID\":\"550\",\"REGION_NAME\":\"滁州分公司\"},{\"COMMON_REGION_ID\":\"562\",\"REGION_NAME\":\"铜陵分公司\"},{\"COMMON_REGION_ID\":\"563\",\"REGION_NAME\":\"宣城分公司\"},{\"COMMON_REGION_ID\":\"564\",\"REGION_NAME\":\"六安分公司\"},{\"COMMON_REGION_ID\":\"565\",\"REGION_NAME\":\"巢湖分公司\"},{\"COMMON_REGION_ID\":\"566\",\"REGION_NAME\":\"池州分公司\"},{\"COMMON_REGION_ID\":\"560\",\"REGION_NAME\":\"亳州分公司\"},{\"COMMON_REGION_ID\":\"551\",\"REGION_NAME\":\"合肥分公司\"},{\"COMMON_REGION_ID\":\"561\",\"REGION_NAME\":\"淮北分公司\"},{\"COMMON_REGION_ID\":\"552\",\"REGION_NAME\":\"蚌埠分公司\"}]}";
	
	// 模拟选择的区域
	static final String QUERY_EMPAUTH_LATN = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"1\",\"SOO_ID\":\"\",\"TYPE\":\"QUERY_EMPAUTH_LATN\"},\"EMP_LATN_INFO\":[{\"COMMON_REGION_ID\":\"551\",\"REGION_NAME\":\"合肥分公司\",\"UP_REGION_ID\":0,\"REGION_CODE\":\"0551\",\"REGION_TYPE\":\"11\"}]}";

	// 用户区域权限
	static final String QUERY_SYSUSER_DATASCOPE = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"3\",\"SOO_ID\":\"\",\"TYPE\":\"QUERY_SYSUSER_DATASCOPE\"},\"SYSUSER_DATASCOPE\":[{\"EMPEE_SEGMENT_ID\":11,\"EMPEE_ID\":100000000000,\"ORG_ID\":1,\"GROUP_ID\":0,\"LOC_ID\":551,\"SEGMENT_TYPE\":\"1\",\"LATN_ID\":551,\"ACCESS_BEGIN_NUMBER\":\"1000000\",\"ACCESS_END_NUMBER\":\"99999999999\"},{\"EMPEE_SEGMENT_ID\":31,\"EMPEE_ID\":100000000000,\"ORG_ID\":0,\"GROUP_ID\":0,\"LOC_ID\":551,\"SEGMENT_TYPE\":\"3\",\"LATN_ID\":551,\"ACCESS_BEGIN_NUMBER\":\"1000000\",\"ACCESS_END_NUMBER\":\"99999999999\"},{\"EMPEE_SEGMENT_ID\":21,\"EMPEE_ID\":100000000000,\"ORG_ID\":0,\"GROUP_ID\":0,\"LOC_ID\":551,\"SEGMENT_TYPE\":\"2\",\"LATN_ID\":551,\"ACCESS_BEGIN_NUMBER\":\"1000000\",\"ACCESS_END_NUMBER\":\"99999999999\"}]}";

	// 用户权限
	static final String QUERY_SYSUSER_PRIVILEGE = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"16\",\"SOO_ID\":\"\",\"TYPE\":\"QUERY_SYSUSER_PRIVILEGE\"},\"PRIVILEGE\":[{\"PRIVILEGE_ID\":900001145,\"PRIVILEGE_CODE\":\"121555454\",\"PRIVILEGE_NAME\":\"1订单管理1\",\"URL\":\"/index.jsp?target=0&url=jsp/queryCustomer/selectCustomer.jsp\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003000,\"PRIVILEGE_CODE\":\"20110218001\",\"PRIVILEGE_NAME\":\"订单管理-手工优惠\",\"URL\":\"\",\"PRIVILEGE_TYPE\":\"4\"},{\"PRIVILEGE_ID\":900003001,\"PRIVILEGE_CODE\":\"20110218002\",\"PRIVILEGE_NAME\":\"订单管理-撤单\",\"URL\":\"\",\"PRIVILEGE_TYPE\":\"4\"},{\"PRIVILEGE_ID\":900003487,\"PRIVILEGE_CODE\":\"121555454001\",\"PRIVILEGE_NAME\":\"业务受理\",\"URL\":\"/index.jsp?target=0&url=jsp/queryCustomer/selectCustomer.jsp\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003488,\"PRIVILEGE_CODE\":\"121555454002\",\"PRIVILEGE_NAME\":\"综合受理\",\"URL\":\"\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003489,\"PRIVILEGE_CODE\":\"121555454002001\",\"PRIVILEGE_NAME\":\"订单查询\",\"URL\":\"/index.jsp?target=1&url=jsp/orderManager/customerOrder.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003490,\"PRIVILEGE_CODE\":\"121555454002002\",\"PRIVILEGE_NAME\":\"定单查询\",\"URL\":\"/index.jsp?target=1&url=jsp/orderManager/serviceOrder.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003491,\"PRIVILEGE_CODE\":\"121555454002003\",\"PRIVILEGE_NAME\":\"缴费日志\",\"URL\":\"/index.jsp?target=1&url=jsp/queryOrder/feeRecord.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003492,\"PRIVILEGE_CODE\":\"121555454002004\",\"PRIVILEGE_NAME\":\"发票重打\",\"URL\":\"/index.jsp?target=1&url=jsp/queryOrder/invoicePrintag.jsp\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003493,\"PRIVILEGE_CODE\":\"121555454002005\",\"PRIVILEGE_NAME\":\"营业退单监控\",\"URL\":\"/index.jsp?target=1&url=jsp/orderManager/CtrolBackOrder.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003494,\"PRIVILEGE_CODE\":\"121555454002006\",\"PRIVILEGE_NAME\":\"预受理工单\",\"URL\":\"/index.jsp?target=1&url=jsp/orderManager/preAcceptOrder.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003495,\"PRIVILEGE_CODE\":\"121555454002007\",\"PRIVILEGE_NAME\":\"营业日报监控\",\"URL\":\"/index.jsp?target=1&url=jsp/orderManager/businessReport.jsp$latnId={latnId}@empleeId={empleeId}@empleeName={empleeName}@chlId={channelId}@chlName={channelName}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003496,\"PRIVILEGE_CODE\":\"121555454002008\",\"PRIVILEGE_NAME\":\"批量新装\",\"URL\":\"/index.jsp?target=1&url=jsp/selOffer/batchAccepProd.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003497,\"PRIVILEGE_CODE\":\"121555454002009\",\"PRIVILEGE_NAME\":\"批量应用功能\",\"URL\":\"/index.jsp?target=1&url=jsp/selOffer/batchAccepFunc.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003498,\"PRIVILEGE_CODE\":\"121555454002010\",\"PRIVILEGE_NAME\":\"批量业务变更\",\"URL\":\"/index.jsp?target=1&url=jsp/selOffer/batchAccepBusi.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"},{\"PRIVILEGE_ID\":900003499,\"PRIVILEGE_CODE\":\"121555454002011\",\"PRIVILEGE_NAME\":\"批量订单查询\",\"URL\":\"/index.jsp?target=1&url=jsp/selOffer/batchInst.jsp$latnId={latnId}\",\"PRIVILEGE_TYPE\":\"3\"}]}";
	
	// 用户组织
	static final String QUERY_SYSUSER_INORG = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"1\",\"SOO_ID\":\"\",\"TYPE\":\"QUERY_SYSUSER_INORG\"},\"SYSUSER_INORG\":[{\"ID\":1,\"EMPEE_ID\":100000000000,\"IN_ORG_ID\":0,\"POST_ID\":160,\"MAIN_FLAG\":\"\",\"ORG_TYPE\":0}]}";
	
	// 开发商
	static final String QRY_DEVELOPER_BY_CODE = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"0\",\"SOO_ID\":\"\",\"TYPE\":\"QRY_DEVELOPER_BY_CODE\"},\"DEVELOPER_BUF\":[{\"DEVELOPER_CODE\":\"100000\",\"DEVELOPER_NAME\":\"李四\",\"DEVELOPER_DEPARTMENT_ID\":1,\"DEVELOPER_DEPARTMENT\":\"研发二部\"}]}";
	
	// 订单默认值
	static final String QRY_CUST_ORDER_DEFAULT_VAL = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"0\",\"SOO_ID\":\"\",\"TYPE\":\"QRY_CUST_ORDER_DEFAULT_VAL\"},\"CUSTOMER_ORDER\":[]}";
	
	// 套餐销售品录入
	static final String QRY_OFFER_CHOICE_REQ_TYPE = "{\"PUB_RES\":{\"SVC_COUNT_TOTAL\":\"8\",\"SOO_ID\":\"\",\"TYPE\":\"QRY_OFFER_CHOICE_REQ_TYPE\"},\"PROD_OFFER\":[{\"OFFER_ID\":100000021,\"OFFER_NAME\":\"短信包_5元包100条短信\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046581,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"},{\"OFFER_ID\":100000026,\"OFFER_NAME\":\"1元包集团内本地600分钟\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046582,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"},{\"OFFER_ID\":100000027,\"OFFER_NAME\":\"手机上网50元包500M流量\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046583,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"},{\"OFFER_ID\":100000028,\"OFFER_NAME\":\"168城市信息包月\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046584,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"普通电话\"},{\"OFFER_ID\":100000029,\"OFFER_NAME\":\"固定电话基本月租优惠\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046585,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"普通电话\"},{\"OFFER_ID\":100000032,\"OFFER_NAME\":\"套餐_分月返还600\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046587,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"},{\"OFFER_ID\":100000033,\"OFFER_NAME\":\"套餐_灵通青春行升级版_加送3元短信\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046588,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"},{\"OFFER_ID\":100000034,\"OFFER_NAME\":\"套餐_“七彩铃音”免费体验\",\"OFFER_KIND_ID\":\"1\",\"LATN_ID\":551,\"HAS_GROUP\":0,\"HOT\":\"Y\",\"PROD_OFFER_RELA_ID\":500046589,\"EFF_DATE\":\"2010-11-21\",\"EXP_DATE\":\"2011-12-12\",\"PDESCH\":\"\",\"RELA_OFFER_NAME\":\"CDMA\"}],\"OFFER_KIND\":[{\"OFFER_KIND_ID\":\"1\",\"OFFER_KIND_NAME\":\"语音类\",\"ROLE_NUM_MAX\":1,\"ROLE_NUM_MIN\":1}]}";

	/**
	 * Does nothing here, because every response body is already fixed in static final fields and
	 * no connection or buffer needs preparing. Calling it any number of times, or not at all,
	 * leaves invokePub's output unchanged.
	 */
	@Override
	public void init() {}

	/**
	 * Appends exactly one JSON body per call and never clears the builder, so the caller should
	 * pass an empty StringBuilder to get a single value. Two calls on one builder, such as
	 * "QUERY_SYSUSER_INORG" then "QUERY_EMPAUTH_LATN", give "{...}{...}", two objects back to back
	 * with no separator, which is not one JSON document. A null builder throws
	 * NullPointerException on the first append, because every branch appends.
	 */
	public void invokePub(String reqType, StringBuilder _VALUE){
		// Each test calls equals on the literal, so a null reqType throws nothing and falls to the
		// final else. Matching is exact and case-sensitive: "query_empall_latn" or a name with
		// trailing spaces also takes the default branch.
		if ("QUERY_EMPALL_LATN".equals(reqType)) {
			// Region list with 18 EMP_LATN_INFO entries, each a COMMON_REGION_ID and REGION_NAME
			// pair. Its SVC_COUNT_TOTAL text "18" equals the number of entries.
			_VALUE.append(QUERY_EMPALL_LATN);
		} else if ("QUERY_EMPAUTH_LATN".equals(reqType)) {
			// A single region entry, with UP_REGION_ID, REGION_CODE and REGION_TYPE added to the
			// id and name that the full list carries. Its count text is "1".
			_VALUE.append(QUERY_EMPAUTH_LATN);
		} else if ("QUERY_SYSUSER_DATASCOPE".equals(reqType)) {
			// Three SYSUSER_DATASCOPE rows for the same EMPEE_ID and LATN_ID, one for each
			// SEGMENT_TYPE "1", "3" and "2" in that order. All three share the same
			// ACCESS_BEGIN_NUMBER and ACCESS_END_NUMBER range.
			_VALUE.append(QUERY_SYSUSER_DATASCOPE);
		} else if ("QUERY_SYSUSER_PRIVILEGE".equals(reqType)) {
			// Sixteen PRIVILEGE entries, matching its count text "16". Many URL values hold
			// placeholders such as {latnId} or {channelId}, and "$" and "@" separators. They are
			// appended verbatim, so any substitution is up to whoever reads the result.
			_VALUE.append(QUERY_SYSUSER_PRIVILEGE);
		} else if ("QUERY_SYSUSER_INORG".equals(reqType)) {
			// A single SYSUSER_INORG row tying the EMPEE_ID to IN_ORG_ID 0 and POST_ID 160.
			_VALUE.append(QUERY_SYSUSER_INORG);
		} else if ("QRY_DEVELOPER_BY_CODE".equals(reqType)) {
			// A DEVELOPER_BUF array holding one developer record with code, name and department
			// fields.
			_VALUE.append(QRY_DEVELOPER_BY_CODE);
		} else if ("QRY_CUST_ORDER_DEFAULT_VAL".equals(reqType)) {
			// CUSTOMER_ORDER is present but empty and the count text is "0". A reader therefore
			// finds the key with no rows, rather than a missing key.
			_VALUE.append(QRY_CUST_ORDER_DEFAULT_VAL);
		} else if ("QRY_OFFER_CHOICE_REQ_TYPE".equals(reqType)) {
			// Eight PROD_OFFER entries, matching its count text "8", plus one OFFER_KIND entry
			// with OFFER_KIND_ID "1". Every offer has that same kind id and LATN_ID 551.
			_VALUE.append(QRY_OFFER_CHOICE_REQ_TYPE);
		} else if ("QRY_OFFER_CHOICE_REQ_TYPE".equals(reqType)) {
			_VALUE.append(QRY_OFFER_CHOICE_REQ_TYPE);
		} else if ("QRY_OFFER_CHOICE_REQ_TYPE".equals(reqType)) {
			_VALUE.append(QRY_OFFER_CHOICE_REQ_TYPE);
		} else {
			// 其他类型：以请求类型拼出默认的单个服务返回串
			_VALUE.append(DEFAULE_HEAD_REQ_TYPE);
			// reqType is inserted raw, with no escaping, between the opening quote that ends
			// DEFAULE_HEAD_REQ_TYPE and the closing quote that starts DEFAULE_FOOT_REQ_TYPE. The
			// output stays valid JSON only if the name contains no double quote or backslash. For
			// example, "ADD_PROD_INST_REQ_TYPE" yields
			// {"PUB_RES":{"SVC_COUNT_TOTAL":"8","SOO_ID":"","TYPE":"ADD_PROD_INST_REQ_TYPE"},"PROD_OFFER":[...],...}.
			// A null reqType reaches this line as well, and StringBuilder.append writes the four
			// characters "null" as the TYPE.
			_VALUE.append(reqType);
			// The footer must follow the type name: its leading quote and brace close the TYPE
			// string and the PUB_RES object that the header opened. It then adds one fixed
			// PROD_OFFER entry, CUST_ORDER_ID and CUST_ID, an empty PRODUCT_ATTR array, IS_VIP "1"
			// and one OFFER_KIND entry, and closes the outer object. These fields are identical
			// for every unmatched type; only TYPE varies with the input.
			_VALUE.append(DEFAULE_FOOT_REQ_TYPE);
		} 
	}

}
