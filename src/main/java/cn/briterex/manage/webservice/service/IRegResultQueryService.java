package cn.briterex.manage.webservice.service;

import cn.briterex.manage.webservice.dto.DoiRegResult;

/**
 * doi登记结果查询服务
 */
public interface IRegResultQueryService {
	/**
	 * 根据用户ID、用户类型和doi查询文件批量导入结果
	 * @param userId 用户ID
	 * @param companyType 用户类型
	 * @param doi 文件批量导入DOI
	 * @return DoiRegResult doi登记结果
	 */
	public DoiRegResult getDoiRegResult(String userId,String companyType,String doi);
}
