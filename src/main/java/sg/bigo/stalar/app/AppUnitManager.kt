/*
 * Builds a fixed set of init units, each given the same AppInfo, sorts them once by priority and
 * stage, and then fans lifecycle calls out to them. attachContext, bindContext and dispatchPhase
 * call the matching hook on each unit in that sorted order, on the caller's thread. start hands
 * the same sorted list to AppUnitRunner, which schedules the units by priority. The list is built
 * and sorted in the constructor, so every later call sees the same order.
 */
package sg.bigo.stalar.app

import android.content.Context
import sg.bigo.stalar.init.unit.AabInitUnit
import sg.bigo.stalar.init.unit.AntiUnit
import sg.bigo.stalar.init.unit.AppUtilUnit
import sg.bigo.stalar.init.unit.BaseInitUnit
import sg.bigo.stalar.init.unit.ConfigUnit
import sg.bigo.stalar.init.unit.CrashUnit
import sg.bigo.stalar.init.unit.ExchangeKeyUnit
import sg.bigo.stalar.init.unit.FacebookUnit
import sg.bigo.stalar.init.unit.FlutterUnit
import sg.bigo.stalar.init.unit.FrescoUnit
import sg.bigo.stalar.init.unit.GoogleAdUnit
import sg.bigo.stalar.init.unit.LifecycleUnit
import sg.bigo.stalar.init.unit.LogUnit
import sg.bigo.stalar.init.unit.LoginUnit
import sg.bigo.stalar.init.unit.MtkHookUnit
import sg.bigo.stalar.init.unit.NetUnit
import sg.bigo.stalar.init.unit.OverwallUnit
import sg.bigo.stalar.init.unit.PerformanceMonitorUnit
import sg.bigo.stalar.init.unit.PushUnit
import sg.bigo.stalar.init.unit.StatUnit
import sg.bigo.stalar.init.unit.WebViewSdkUnit
import java.util.Collections

/**
 * AppUnitManager是一个代理类
 *      将所有代理的方法都会转移到AppUnit中进行执行。
 *
 * 针对所有AppUnit，都会根据AppUnit的优先级进行加入。
 * 例如：优先级高的AppUnit会被加入到ArrayList中的0位，所以会优先进行执行。
 */
class AppUnitManager(private val appInfo: AppInfo) {
    /**
     * The order of these add calls is not the run order, because the sort below reorders the units
     * by priority and stage.
     */
    private val units: List<BaseInitUnit> = ArrayList<BaseInitUnit>().apply {
        add(AppUtilUnit(appInfo))
        add(LogUnit(appInfo))
        add(StatUnit(appInfo))
        add(ConfigUnit(appInfo))
        add(CrashUnit(appInfo))
        add(PerformanceMonitorUnit(appInfo))
        add(ExchangeKeyUnit(appInfo))
        add(NetUnit(appInfo))
        add(AntiUnit(appInfo))
        add(LoginUnit(appInfo))
        add(PushUnit(appInfo))
        add(FrescoUnit(appInfo))
        add(LifecycleUnit(appInfo))
        add(AabInitUnit(appInfo))
        add(FlutterUnit(appInfo))
        add(WebViewSdkUnit(appInfo))
        add(MtkHookUnit(appInfo))
        add(GoogleAdUnit(appInfo))
        add(FacebookUnit(appInfo))
        add(OverwallUnit(appInfo))
    }.also {
        sortUnits(it)
    }

    /**
     * 优先级由高到低。
     */
    private fun sortUnits(units: List<BaseInitUnit>) {
        // Collections.sort needs a mutable list. It works here because units is an ArrayList
        // underneath, even though its type is List.
        Collections.sort(units, UnitComparator)
    }

    /**
     * Puts the higher getPriority() first. For equal priority, the unit with the larger getStage()
     * goes first. For example, priorities 1 and 3 put the 3 first, and two priority-2 units with
     * stages 0 and 1 put the stage-1 unit first. A null on either side, or a left stage that is
     * not higher, returns 1.
     */
    private object UnitComparator : Comparator<BaseInitUnit> {
        override fun compare(lhs: BaseInitUnit?, rhs: BaseInitUnit?): Int {
            if (lhs == null || rhs == null) {
                return 1
            }
            if (rhs.getPriority() < lhs.getPriority()) {
                // lhs优先级高，lhs排在前面
                return -1
            }
            if (lhs.getPriority() < rhs.getPriority()) {
                return 1
            }
            if (rhs.getStage() < lhs.getStage()) {
                return -1
            }
            return 1
        }
    }

    fun attachContext(context: Context) {
        units.forEach {
            it.onAttachContext(context)
        }
    }

    fun bindContext(context: Context) {
        units.forEach {
            it.onCreateContext(context)
        }
    }

    /**
     * 启动逻辑
     */
    fun start() {
        // Each call builds a new AppUnitRunner, which registers its own activity callback and
        // schedules every unit again.
        AppUnitRunner(appInfo, units).start()
    }

    /**
     * Passes phase to each unit's onTrimMemory in sorted order.
     */
    fun dispatchPhase(phase: Int) {
        units.forEach {
            it.onTrimMemory(phase)
        }
    }
}
