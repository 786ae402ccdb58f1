package com.torlato.health4patient.bean;

/**
 * 收藏的文章：收藏列表项与健康资讯文章同形
 */
public class CollectionBean extends HealthNewsBean {
}
