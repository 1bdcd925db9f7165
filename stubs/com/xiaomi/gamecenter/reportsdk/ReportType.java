// Stand-in for the report SDK's ReportType: the kinds of report a stats request can carry (only
// the one this SDK names).
package com.xiaomi.gamecenter.reportsdk;

public enum ReportType {
    LOGIN
}
