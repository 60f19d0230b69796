package com.yqbsoft.laser.service.suppercore.supper;

/**
 * 替身: 框架的服务基类, SupController 继承它; 没有被调用的成员.
 */
public class ObjectService {
}
