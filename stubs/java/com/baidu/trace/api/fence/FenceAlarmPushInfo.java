// Stand-in for the Baidu Trace SDK (com.baidu.trace.api.fence.FenceAlarmPushInfo): a fence alarm; no fences exist here.
package com.baidu.trace.api.fence;

public class FenceAlarmPushInfo {
}
