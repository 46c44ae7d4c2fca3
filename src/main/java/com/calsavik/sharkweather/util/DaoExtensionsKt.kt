package com.calsavik.sharkweather.util

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder

/**
 * GreenDAO AbstractDao 的通用扩展函数
 */

// ================ 通用删除方法 ================

/**
 * 删除单个实体
 */
fun <T, K> AbstractDao<T, K>.delete(entity: T) {
    this.delete(entity)
}

/**
 * 删除多个实体（事务）
 */
fun <T, K> AbstractDao<T, K>.deleteAllInTx(vararg items: T) {
    this.deleteInTx(*items)
}

/**
 * 删除多个实体（事务，List版本）
 */
fun <T, K> AbstractDao<T, K>.deleteAllInTx(items: List<T>) {
    this.deleteInTx(items)
}

/**
 * 根据主键删除
 */
fun <T, K> AbstractDao<T, K>.deleteByKey(key: K) {
    this.deleteByKey(key)
}

/**
 * 删除所有
 */
fun <T, K> AbstractDao<T, K>.deleteAll() {
    this.deleteAll()
}

// ================ 通用插入方法 ================

/**
 * 插入单个实体
 */
fun <T, K> AbstractDao<T, K>.insert(entity: T) {
    this.insert(entity)
}

/**
 * 插入或替换单个实体
 */
fun <T, K> AbstractDao<T, K>.insertOrReplace(entity: T) {
    this.insertOrReplace(entity)
}

/**
 * 插入多个实体（事务）
 */
fun <T, K> AbstractDao<T, K>.insertAllInTx(vararg items: T) {
    this.insertInTx(*items)
}

/**
 * 插入多个实体（事务，List版本）
 */
fun <T, K> AbstractDao<T, K>.insertAllInTx(items: List<T>) {
    this.insertInTx(items)
}

/**
 * 插入或替换多个实体（事务）
 */
fun <T, K> AbstractDao<T, K>.insertOrReplaceAllInTx(vararg items: T) {
    this.insertOrReplaceInTx(*items)
}

/**
 * 插入或替换多个实体（事务，List版本）
 */
fun <T, K> AbstractDao<T, K>.insertOrReplaceAllInTx(items: List<T>) {
    this.insertOrReplaceInTx(items)
}

// ================ 通用更新方法 ================

/**
 * 刷新单个实体
 */
fun <T, K> AbstractDao<T, K>.refresh(entity: T) {
    this.refresh(entity)
}

/**
 * 更新单个实体
 */
fun <T, K> AbstractDao<T, K>.update(entity: T) {
    this.update(entity)
}

/**
 * 更新多个实体（事务）
 */
fun <T, K> AbstractDao<T, K>.updateAllInTx(vararg items: T) {
    this.updateInTx(*items)
}

/**
 * 更新多个实体（事务，List版本）
 */
fun <T, K> AbstractDao<T, K>.updateAllInTx(items: List<T>) {
    this.updateInTx(items)
}

// ================ 通用查询方法 ================

/**
 * 加载所有（返回List）
 */
fun <T, K> AbstractDao<T, K>.loadAll(): List<T> {
    return this.loadAll()
}

/**
 * 根据主键加载
 */
fun <T, K> AbstractDao<T, K>.loadByKey(key: K): T {
    return this.load(key)
}

/**
 * 执行原始SQL查询
 */
fun <T, K> AbstractDao<T, K>.queryRawList(where: String, vararg params: String): List<T> {
    return this.queryRaw(where, *params)
}

/**
 * 获取查询构建器
 */
fun <T, K> AbstractDao<T, K>.queryBuilder2(): QueryBuilder<T> {
    return this.queryBuilder()
}

// ================ 通用工具方法 ================

/**
 * 分离实体
 */
fun <T, K> AbstractDao<T, K>.detach(entity: T) {
    this.detach(entity)
}

/**
 * 获取表中的记录数
 */
fun <T, K> AbstractDao<T, K>.count(): Long {
    return this.count()
}
