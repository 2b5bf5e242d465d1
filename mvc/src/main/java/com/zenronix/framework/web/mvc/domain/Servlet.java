/*
 * Base for HTTP servlets that carry a module context and the path info Module files them under,
 * and that turn "&&"-joined parameters into one SVCInfo per service. Both build methods split each
 * non-empty parameter on "&&" and take the entry count from the service list alone. For each index
 * i they build a PubInfo from the i-th piece of every list and pair it with objs[i] as content.
 * buildEntrys2 runs the same scheme with typeCd, paramCd and paramValue added.
 */
package com.zenronix.framework.web.mvc.domain;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.framework.web.mvc.context.IModuleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

/**
 * servlet基类，持有模块的上下文。
 */
public abstract class Servlet extends HttpServlet {
	/**模块的上下文*/
	IModuleContext moduleContext;
	
	public void setModuleContext(IModuleContext moduleContext) {
		this.moduleContext = moduleContext;
	}

	public IModuleContext getModuleContext() {
		return this.moduleContext;
	}
	
	/**
	 * Key under which Module.setServlets stores this servlet; two servlets with equal values
	 * collide there and the later one wins.
	 */
	private String pathInfo;
	
	

	public String getPathInfo() {
		return pathInfo;
	}

	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}
	
	/**
	 * &&
	 */
	private static final String DEFAULT_SPLIT = "&&";
	/**
	 * ,
	 */
	private static final String DEFAULT_FIELD = ",";
	
	/**
	 * 按"&&"拆分各参数，为每个服务构建一个SVCInfo对象；field中的字段再按","拆分。
	 */
	public List<SVCInfo> buildEntrys(String svc_cont_ver, String svc_cont_id,String service,String field,
			String page_index,String page_size,Object[] objs){
		// Only the service list sets how many entries come back. With service null or empty, the
		// loop never runs and an empty list is returned, whatever the other lists hold. Example:
		// service "q1&&q2&&q3" gives three entries even when objs holds a single element.
		int serviceCount = 0;
		
		String[] svc_cont_vers = null;
		// String.split drops trailing empty pieces, so "a&&b&&" yields two pieces while "a&&&&b"
		// yields three, the middle one empty. "&&" holds no regex metacharacters, so it splits
		// literally.
		if(svc_cont_ver != null && !"".equals(svc_cont_ver)){
			// A service past the end of another "&&" list gets nothing from that list.
			svc_cont_vers = svc_cont_ver.split(DEFAULT_SPLIT);
		}
		
		String[] svc_cont_ids = null;
		if(svc_cont_id != null && !"".equals(svc_cont_id)){
			svc_cont_ids = svc_cont_id.split(DEFAULT_SPLIT);
		}
		
		String[] services = null;
		if(service != null && !"".equals(service)){
			services = service.split(DEFAULT_SPLIT);
			serviceCount = services.length;
		}
		
		String[] fields = null;
		if(field != null && !"".equals(field)){
			fields = field.split(DEFAULT_SPLIT);
		}
		
		
		
		String[] page_indexs = null;
		if(page_index != null && !"".equals(page_index)){
			page_indexs = page_index.split(DEFAULT_SPLIT);
		}
		
		String[] page_sizes = null;
		if(page_size != null && !"".equals(page_size)){
			page_sizes = page_size.split(DEFAULT_SPLIT);
		}
		
		List<SVCInfo> svclist = new ArrayList<SVCInfo>();
		for(int i = 0;i<serviceCount;i++){
			SVCInfo svcInfo = new SVCInfo();
			PubInfo pubInfo = new PubInfo();
			if(svc_cont_vers != null &&svc_cont_vers.length > i){
				pubInfo.setSvc_cont_ver(svc_cont_vers[i]);
			}
			
			if(svc_cont_ids != null && svc_cont_ids.length > i){
				pubInfo.setSvc_cont_id(svc_cont_ids[i]);
			}
			// The length check always passes here, because i stays below serviceCount, which
			// equals services.length.
			if(services != null && services.length > 0){
				pubInfo.setType(services[i]);
			}
			
			if(fields != null && fields.length > i){
				// Example: "id,name" gives the list [id, name]. A piece made only of commas splits
				// to an empty array, so field is set to null, while an empty piece gives a list
				// holding one empty string.
				String[] fieldlist = fields[i].split(DEFAULT_FIELD);
				List list = null;
				if(fieldlist != null && fieldlist.length > 0 ){
					list = new ArrayList();
					for(int j = 0;j<fieldlist.length;j++){
						list.add(fieldlist[j]);
					}
				}
				pubInfo.setField(list);
			}
			
			if(page_indexs != null && page_indexs.length > i){
				pubInfo.setPage_index(page_indexs[i]);
			}
			if(page_sizes != null && page_sizes.length > i){
				pubInfo.setPage_size(page_sizes[i]);
			}
			
			// Each objs entry must be a Map, or a cast error is thrown.
			if(objs != null && objs.length > i){
				svcInfo.setContent((Map)objs[i]);
			}
			
			// A PubInfo is attached even when no list reached index i, so every returned entry has
			// pub_info set.
			svcInfo.setPub_info(pubInfo);
			svclist.add(svcInfo);
		}
		
		return svclist;
		
	}

	/**
	 * Same index-by-index build as buildEntrys. The extra typeCd, paramCd and paramValue strings
	 * are split on "&&" and fill type_cd, param_cd and param_value of the PubInfo at the same
	 * index.
	 */
	public List<SVCInfo> buildEntrys2(String svc_cont_ver, String svc_cont_id,
			String service, String field, String typeCd, String paramCd,
			String paramValue, String page_index, String page_size,
			Object[] objs) {
		int serviceCount = 0;
		
		String[] svc_cont_vers = null;
		if(svc_cont_ver != null && !"".equals(svc_cont_ver)){
			svc_cont_vers = svc_cont_ver.split(DEFAULT_SPLIT);
		}
		
		String[] svc_cont_ids = null;
		if(svc_cont_id != null && !"".equals(svc_cont_id)){
			svc_cont_ids = svc_cont_id.split(DEFAULT_SPLIT);
		}
		
		String[] services = null;
		if(service != null && !"".equals(service)){
			services = service.split(DEFAULT_SPLIT);
			// As in buildEntrys, a null or empty service gives an empty list.
			serviceCount = services.length;
		}
		
		String[] fields = null;
		if(field != null && !"".equals(field)){
			fields = field.split(DEFAULT_SPLIT);
		}
		
		
		String[] typeCds = null;
		if(typeCd != null && !"".equals(typeCd)){
			typeCds = typeCd.split(DEFAULT_SPLIT);
		}
		
		String[] paramCds = null;
		if(paramCd != null && !"".equals(paramCd)){
			paramCds = paramCd.split(DEFAULT_SPLIT);
		}
		
		String[] paramValues = null;
		if(paramValue != null && !"".equals(paramValue)){
			paramValues = paramValue.split(DEFAULT_SPLIT);
		}
		
		
		String[] page_indexs = null;
		if(page_index != null && !"".equals(page_index)){
			page_indexs = page_index.split(DEFAULT_SPLIT);
		}
		
		String[] page_sizes = null;
		if(page_size != null && !"".equals(page_size)){
			page_sizes = page_size.split(DEFAULT_SPLIT);
		}
		
		List<SVCInfo> svclist = new ArrayList<SVCInfo>();
		for(int i = 0;i<serviceCount;i++){
			SVCInfo svcInfo = new SVCInfo();
			PubInfo pubInfo = new PubInfo();
			if(svc_cont_vers != null &&svc_cont_vers.length > i){
				pubInfo.setSvc_cont_ver(svc_cont_vers[i]);
			}
			
			if(svc_cont_ids != null && svc_cont_ids.length > i){
				pubInfo.setSvc_cont_id(svc_cont_ids[i]);
			}
			if(services != null && services.length > 0){
				pubInfo.setType(services[i]);
			}
			
			if(fields != null && fields.length > i){
				String[] fieldlist = fields[i].split(DEFAULT_FIELD);
				List list = null;
				if(fieldlist != null && fieldlist.length > 0 ){
					list = new ArrayList();
					for(int j = 0;j<fieldlist.length;j++){
						list.add(fieldlist[j]);
					}
				}
				pubInfo.setField(list);
			}
			
			// A service past the end of typeCds, paramCds or paramValues gets nothing from it.
			if(typeCds != null && typeCds.length > i){
				pubInfo.setType_cd(typeCds[i]);
			}
			if(paramCds != null && paramCds.length > i){
				pubInfo.setParam_cd(paramCds[i]);
			}
			if(paramValues != null && paramValues.length > i){
				pubInfo.setParam_value(paramValues[i]);
			}
			
			if(page_indexs != null && page_indexs.length > i){
				pubInfo.setPage_index(page_indexs[i]);
			}
			if(page_sizes != null && page_sizes.length > i){
				pubInfo.setPage_size(page_sizes[i]);
			}
			
			if(objs != null && objs.length > i){
				svcInfo.setContent((Map)objs[i]);
			}
			
			svcInfo.setPub_info(pubInfo);
			svclist.add(svcInfo);
		}
		
		return svclist;
		
	}
}
