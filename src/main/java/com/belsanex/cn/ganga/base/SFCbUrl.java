/*
 * Holds a callback URL string in one public, mutable field.
 */
package com.belsanex.cn.ganga.base;

public class SFCbUrl
{
    public String cbUrl;
}
