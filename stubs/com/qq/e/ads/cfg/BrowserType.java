// Stand-in for the GDT ad SDK's BrowserType: where a clicked ad's page opens.
package com.qq.e.ads.cfg;

public enum BrowserType { Inner }
