/*
 * Encodes a BaseStaticsInfo record with EventStatsEncoder and hands the bytes to the sender
 * returned by ReportRouter.senderFor(context, 1), choosing a priority per record. One lazily
 * created instance is shared through getInstance.
 */
package sg.bigo.sdk.blivestat.info.report;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.StatisSdk;
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoDailyReport;
import sg.bigo.sdk.blivestat.info.eventstat.EventStatsBuilder;
import sg.bigo.sdk.blivestat.info.eventstat.common.EventStatsEncoder;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.log.LogSwitch;
import sg.bigo.sdk.blivestat.report.ReportRouter;
import sg.bigo.sdk.blivestat.report.Sender;
import sg.bigo.sdk.blivestat.net.retry.HttpStatSender;

/**
 * 将结构化的统计数据编码为二进制后上报
 */
public class BaseStaticsReporter {


    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * reporter.
     */
    private static volatile BaseStaticsReporter instance;


    private boolean disabled = false;

    private EventStatsBuilder eventEncoder;

    private BaseStaticsReporter() {
        eventEncoder = EventStatsEncoder.getInstance();

    }

    public static BaseStaticsReporter getInstance() {
        if (instance == null) {
            synchronized (BaseStaticsReporter.class) {
                if (instance == null) {
                    instance = new BaseStaticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 将统计数据编码为二进制后上报
     *
     * @param id 要上报的统计数据
     * @param isPriority 是否优先上报
     */
    public void reportEvent(BaseStaticsInfo id, boolean isPriority) {

        if (disabled) {
            LogRouter.debug("BaseStaticsApi", " reportEvent but disabled");
            return;
        }

        // id must be non-null: its class name and toString are logged before anything else.
        LogSwitch.warn("ReportEvent -> " + id.getClass().getSimpleName() + ", " + id.toString());

        // 10 for priority calls, 5 otherwise; a BigoDailyReport is raised to 100 when the SDK's
        // enabled flag is set, so isPriority false still ends at 100 for it.
        int priority = isPriority ? 10 : 5;

        Sender sender = ReportRouter.senderFor(AppContext.getContext(), 1);

        // 对于 DailyReport 做特殊的处理
        if (StatisSdk.getInstance().isEnabledFlag() && id instanceof BigoDailyReport) {
            priority = 100;
        }

        // When reporting is enabled a daily report is encoded once and, if the sender is an
        // HttpStatSender, posted straight to its send url before the same bytes are also queued
        // through reportBytes; every other record takes only the queued path.
        if (StatisSdk.getInstance().isReportEnabled() && id instanceof BigoDailyReport) {
            // 直接http 上报
            byte[] byteData = eventEncoder.encodeStatics(id, true);
            // 首先执行一次上报, 不经过sender重发机制
            if (sender instanceof HttpStatSender) {
                HttpStatSender httpStatSender = (HttpStatSender) sender;
                String url = httpStatSender.getSendUrl(1);
                httpStatSender.sendContent(url, "", byteData, null);
            }
            sender.reportBytes(1, byteData, priority, null);
        } else {
            sender.reportBytes(1, eventEncoder.encodeStatics(id, true), priority, null);
        }
    }
}
