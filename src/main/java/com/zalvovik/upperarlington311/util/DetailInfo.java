package com.zalvovik.upperarlington311.util;

/**
 * Element type of ServiceTypeItemGeneral's product list; nothing reads its members.
 */
public class DetailInfo {
}
