/*
 * Describes a bank sub-branch by its codes and name; all default to null.
 */
package com.quasalix.driver.model

/**
 * 支行实体
 */
class SubBranchEntity {
    var payBankNo: String? = null//支行编码
    var branchName: String? = null//支行名称
    var bankCode: String? = null // 省行省份编号
    var cityCode: String? = null // 支行城市编号
}
