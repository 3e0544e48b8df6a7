/*
 * Robolectric tests of the statistic screens, which check the chart data and texts against
 * activities stored beforehand through the app's services. The `record`, `task`, `medicine`,
 * `expressed` and `temperature` helpers build activities at times from `at`, relative to today,
 * and store them for the current `child` field. Each screen is reached as a user does: launcher,
 * drawer, tile, then a tab. The chart's data sets are read back with `bars`, `stack`, `points` and
 * `texts`. Loads run inline, but their results arrive through the main looper, so each click that
 * changes the shown data is followed by `idleMainLooper` before reading. `today` turns the shown
 * period's start into the index of today's bar.
 */
package de.quamerix.bcare.activities.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity;
import de.quamerix.bcare.activities.adapters.spinner.MedicineTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.statistics.CommonStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.BottleStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.BreastFeedingStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.eat.EatRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.express.ExpressAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.express.ExpressRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.HealthRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.MedicineAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.SleepAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.BathStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.ChangeDiaperAmountStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.hygiene.HygieneRhythmStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.percentile.PercentileHeightStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.percentile.PercentileWeightStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.play.PlayPeriodStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.play.PlayRhythmStatisticFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.ServiceChildDiary;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.services.tasks.IServiceTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceEatTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceExpressBreastMilkTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHealthTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceHygieneTaskActivity;
import de.quamerix.bcare.services.tasks.ServicePlayTaskActivity;
import de.quamerix.bcare.services.tasks.ServiceTask;

/**
 * The statistic screens, opened from the launcher's drawer ('Statistics'), on activities recorded
 * first through the app's services. Most activities lie today, so the week and month shown first
 * hold them; a chart's bars are read in x order, today's bar at today's place in the period.
 * Durations are in minutes, amounts as entered; the launcher sets US units (Robolectric's locale).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticJobsTest {

    /**
     * Tolerance for chart values, which are computed in float, such as 10 / 60f.
     */
    private static final float DELTA = 0.001f;
    /**
     * Milliseconds in a day, used to turn a time difference into a day index.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The application context the services are built on and strings are read from.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read by `task` on every call, so reassigning it sends all later records to the new child.
     */
    private Child child;

    @Before
    public void setUp() {
        // The chart loads run at once on the calling thread; their results go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppTestSupport.allowStorageAndCamera();
        // One child exists before any screen opens; the statistic screens are then shown for it.
        child = AppTestSupport.storeChild("Anna", 3, false);
    }

    // --- jobs ------------------------------------------------------------------------------------

    @Test
    public void overviewTilesOpenTheirStatistic() {
        Activity overview = openOverview();
        // Parallel to `screens`: tile i must start `screens[i]`.
        int[] tiles = {R.id.statisticChoiceLayoutCommon, R.id.statisticChoiceLayoutGrowth, R.id.statisticChoiceLayoutEat,
                R.id.statisticChoiceLayoutExpress, R.id.statisticChoiceLayoutChangeDiaper, R.id.statisticChoiceLayoutHealth,
                R.id.statisticChoiceLayoutPlay, R.id.statisticChoiceLayoutTemperature};
        Class<?>[] screens = {CommonStatisticActivity.class, PercentileStatisticActivity.class, EatStatisticActivity.class,
                ExpressStatisticActivity.class, HygieneStatisticActivity.class, HealthStatisticActivity.class,
                PlayStatisticActivity.class, TemperatureStatisticActivity.class};

        for (int i = 0; i < tiles.length; i++) {
            overview.findViewById(tiles[i]).performClick();
            // Takes the started intent off the shadow's queue, so each pass of the loop sees only
            // its own tile's intent.
            Intent intent = shadowOf(overview).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The current child's id travels as an extra; -1 would mean it is missing.
            assertEquals(child.getId(), intent.getIntExtra("de.quamerix.bcare.activities.constants.child_id", -1));
        }
    }

    @Test
    public void generalStatisticsSumTheFeedingTimes() {
        ServiceEatTaskActivity eat = new ServiceEatTaskActivity(context);
        // Yesterday's 10 min are part of the 30 left minutes below, so the totals are not limited
        // to today.
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.LEFT_BREAST, at(1, 8, 0)), at(1, 8, 10));
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.LEFT_BREAST, at(0, 8, 0)), at(0, 8, 20));
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.RIGHT_BREAST, at(0, 12, 0)), at(0, 12, 15));
        // A null end leaves this feeding running.
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.LEFT_BREAST, at(0, 0, 0)), null);

        CommonStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutCommon);
        Fragment page = tab(screen, R.string.statistic_text_breast_feeding, CommonStatisticFragment.CommonStatisticBreastFeedingFragment.class);

        // 10 + 20 min left, 15 min right; the feeding still running does not count yet
        assertEquals(Arrays.asList("Total", "45 min", "Left", "30 min", "Right", "15 min"), texts(page.getView()));
    }

    @Test
    public void generalBottleStatisticsAddUpFoodTypesThatDifferOnlyInCase() {
        ServiceEatTaskActivity eat = new ServiceEatTaskActivity(context);
        String[] foodTypes = {"Milk", "milk"};
        int[] amounts = {100, 150};
        // Two bottles at 8:00 and 9:00, 15 min each, which gives the 30 min total time; their
        // brand is the same and their content differs only in case.
        for (int i = 0; i < 2; i++) {
            EatTaskActivity bottle = new EatTaskActivity(task(ETaskType.EAT), EEatType.BOTTLE, at(0, 8 + i, 0));
            bottle.setFoodProducer("Aptamil");
            bottle.setFoodType(foodTypes[i]);
            bottle.setAmount(amounts[i]);
            record(eat, bottle, at(0, 8 + i, 15));
        }

        CommonStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutCommon);
        Fragment page = tab(screen, R.string.statistic_text_eat_bottle, CommonStatisticFragment.CommonStatisticBottleFragment.class);

        // both spellings are one content line holding both bottles, as their brand does: 250 (US
        // units, in quarts)
        assertEquals(Arrays.asList("Total time", "30 min", "Total amount", "7.8125 qt", "Brand \"Aptamil\"", "7.8125 qt",
                "Content \"milk\"", "7.8125 qt"), texts(page.getView()));
    }

    @Test
    public void generalMedicineStatisticsShowShortestLongestAndExactAmounts() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        // Drops for 5 min, ointment for 2 min and suspension for 1 min, so the total is 8 min and
        // the shortest and longest are 1 and 5 min.
        record(health, medicine(EMedicineType.DROPS, at(0, 9, 0)), at(0, 9, 5));
        record(health, medicine(EMedicineType.UNCTION, at(0, 10, 0)), at(0, 10, 2));
        HealthTaskActivity suspension = medicine(EMedicineType.ORAL_SUSPENSION, at(0, 11, 0));
        // Only the suspension gets an amount; the other two types show "-".
        suspension.setAmount(2.5);
        record(health, suspension, at(0, 11, 1));

        CommonStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutCommon);
        Fragment page = tab(screen, R.string.text_medicine, CommonStatisticFragment.CommonStatisticMedicineFragment.class);

        // 5 + 2 + 1 min, of which 1 min is the shortest and 5 min the longest; the 2.5 given shows
        // in the list of types as in the total of its type below
        assertEquals(Arrays.asList("Total time", "8 min", "Shortest", "1 min", "Longest", "5 min", "Oral suspension", "2.5 fl oz",
                "Ointment", "-", "Drops", "-", "Oral suspension", "2.5 fl oz"), texts(page.getView()));
    }

    @Test
    public void percentileChartsPutTheChildAmongTheCurves() {
        ServiceChildDiary diary = new ServiceChildDiary(context);
        // An entry 45 days ago and one today; the expected points put them at months 1 and 3 of
        // the child's age.
        ChildDiaryDay monthOne = new ChildDiaryDay(child.getId(), at(45, 12, 0));
        monthOne.setHeight(21.5);
        diary.saveChildDiaryDay(monthOne);
        ChildDiaryDay today = new ChildDiaryDay(child.getId(), at(0, 12, 0));
        today.setHeight(24.0);
        diary.saveChildDiaryDay(today);

        PercentileStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutGrowth);
        LineChart chart = tab(screen, R.string.tab_statistics_percentile_lenght, PercentileHeightStatisticFragment.class)
                .getView().findViewById(R.id.statisticsChart);

        // whole range: five girl curves for months 0..24 in inches (median month 3: 59.8 cm), then
        // the child at the months of age of her entries
        LineData data = chart.getData();
        // Five percentile curves plus the child's own set at index 5; index 2 is the median curve.
        assertEquals(6, data.getDataSetCount());
        // One point per month from 0 to 24.
        assertEquals(25, data.getDataSetByIndex(2).getEntryCount());
        // 59.8 cm converted to inches by dividing by 2.54.
        assertEquals(59.8f / 2.54f, data.getDataSetByIndex(2).getEntryForIndex(3).getY(), DELTA);
        assertEquals(Arrays.asList("1.0/21.5", "3.0/24.0"), points(data.getDataSetByIndex(5)));
        // The axis top is labelled with the inch unit, since the launcher set US units.
        assertEquals(context.getString(R.string.text_amount_unit_inch), top(chart.getAxisLeft()));

        // Switches to the 32-day window; the reload's result arrives only after the looper is
        // idled.
        screen.findViewById(R.id.statisticsPercentileChartDataSelectionButtonMonth).performClick();
        ShadowLooper.idleMainLooper();

        // the 32-day window holding today (days 64..95 of her life) spans the curves' months 2 and
        // 3 (median 57.1 and 59.8 cm); today's entry lies at its day in the window
        Calendar windowStart = Calendar.getInstance();
        // The window starts 64 days after birth; `day` is the number of days from that window's
        // first day to today's midnight, the x of today's point.
        windowStart.setTimeInMillis(child.getBirthday().getTimeInMillis());
        windowStart.add(Calendar.DAY_OF_YEAR, 64);
        long day = (at(0, 0, 0).getTimeInMillis() - dayStart(windowStart)) / DAY;
        data = chart.getData();
        // In the window the median curve has only two points, at its first and last day, 0 and 31.
        assertEquals(Arrays.asList("0.0/" + 57.1f / 2.54f, "31.0/" + 59.8f / 2.54f), points(data.getDataSetByIndex(2)));
        assertEquals(Collections.singletonList((float) day + "/24.0"), points(data.getDataSetByIndex(5)));
    }

    @Test
    public void eatChartsShowTheDaysFeedings() {
        ServiceEatTaskActivity eat = new ServiceEatTaskActivity(context);
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.LEFT_BREAST, at(0, 8, 0)), at(0, 8, 10));
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.LEFT_BREAST, at(0, 12, 0)), at(0, 12, 20));
        record(eat, new EatTaskActivity(task(ETaskType.EAT), EEatType.RIGHT_BREAST, at(0, 16, 0)), at(0, 16, 15));
        EatTaskActivity bottle = new EatTaskActivity(task(ETaskType.EAT), EEatType.BOTTLE, at(0, 18, 0));
        bottle.setAmount(120);
        record(eat, bottle, at(0, 18, 30));

        EatStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutEat);
        int today = today(screen);

        // a day's bar runs 0..24 h: white gaps and the feedings of one kind (left, right, bottle)
        BarChart rhythm = barChart(tab(screen, R.string.tab_statistics_rhythm, EatRhythmStatisticFragment.class));
        // Left side: 8 h gap, 10 min feeding, gap from 8:10 to 12:00, 20 min feeding, then the
        // rest up to 24:00; the segments add up to 24.
        assertArrayEquals(new float[] {8, 10 / 60f, 3 + 50 / 60f, 20 / 60f, 11 + 40 / 60f}, stack(rhythm, 0, today), DELTA);
        // Right side: 16 h gap, 15 min feeding, and 24 - 16.25 = 7.75 h to midnight.
        assertArrayEquals(new float[] {16, 0.25f, 7.75f}, stack(rhythm, 1, today), DELTA);
        // Bottle: 18 h gap, 30 min, 5.5 h to midnight.
        assertArrayEquals(new float[] {18, 0.5f, 5.5f}, stack(rhythm, 2, today), DELTA);

        BarChart breast = barChart(tab(screen, R.string.tab_statistics_eat_breast_feeding, BreastFeedingStatisticFragment.class));
        // The week's bars: left 10 + 20 = 30 min, only on today's bar.
        assertArrayEquals(onlyAt(today, 7, 30), bars(breast, 0), DELTA);
        assertArrayEquals(onlyAt(today, 7, 15), bars(breast, 1), DELTA);

        BarChart bottles = barChart(tab(screen, R.string.tab_statistics_eat_bottle, BottleStatisticFragment.class));
        // The bottle bar is the amount entered, 120, not minutes.
        assertArrayEquals(onlyAt(today, 7, 120), bars(bottles, 0), DELTA);
    }

    @Test
    public void expressChartsShowTheDaysAmounts() {
        ServiceExpressBreastMilkTaskActivity express = new ServiceExpressBreastMilkTaskActivity(context);
        // Left side twice for 15 min and right once for 30 min; the amount bars add the left
        // side's 60 + 40.
        record(express, expressed(EEatType.LEFT_BREAST, 60, at(0, 7, 0)), at(0, 7, 15));
        record(express, expressed(EEatType.LEFT_BREAST, 40, at(0, 13, 0)), at(0, 13, 15));
        record(express, expressed(EEatType.RIGHT_BREAST, 50, at(0, 20, 0)), at(0, 20, 30));

        ExpressStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutExpress);
        int today = today(screen);

        BarChart rhythm = barChart(tab(screen, R.string.tab_statistics_rhythm, ExpressRhythmStatisticFragment.class));
        // Gap 7 h, 15 min, gap 7:15 to 13:00 = 5.75 h, 15 min, and 10.75 h to midnight.
        assertArrayEquals(new float[] {7, 0.25f, 5.75f, 0.25f, 10.75f}, stack(rhythm, 0, today), DELTA);
        assertArrayEquals(new float[] {20, 0.5f, 3.5f}, stack(rhythm, 1, today), DELTA);

        BarChart amounts = barChart(tab(screen, R.string.text_amount, ExpressAmountStatisticFragment.class));
        // The amounts as entered: 100 on the left, 50 on the right.
        assertArrayEquals(onlyAt(today, 7, 100), bars(amounts, 0), DELTA);
        assertArrayEquals(onlyAt(today, 7, 50), bars(amounts, 1), DELTA);
    }

    @Test
    public void hygieneChartsShowTheDaysDiapersAndBath() {
        ServiceHygieneTaskActivity hygiene = new ServiceHygieneTaskActivity(context);
        record(hygiene, new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.DIAPER, at(0, 6, 0)), at(0, 6, 5));
        record(hygiene, new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.DIAPER, at(0, 11, 0)), at(0, 11, 5));
        HygieneTaskActivity poo = new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.DIAPER, at(0, 15, 0));
        // `setAmount1(2)` makes this diaper show in the second rhythm set rather than the first.
        poo.setAmount1(2);
        record(hygiene, poo, at(0, 15, 5));
        record(hygiene, new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.BATH, at(0, 19, 0)), at(0, 19, 20));

        HygieneStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutChangeDiaper);
        int today = today(screen);

        // wee, poo, bath
        BarChart rhythm = barChart(tab(screen, R.string.tab_statistics_rhythm, HygieneRhythmStatisticFragment.class));
        // Diapers at 6:00 and 11:00, 5 min each: 6, 5/60, then 4 h 55 min to 11:00, 5/60, and 12 h
        // 55 min to midnight.
        assertArrayEquals(new float[] {6, 5 / 60f, 4 + 55 / 60f, 5 / 60f, 12 + 55 / 60f}, stack(rhythm, 0, today), DELTA);
        assertArrayEquals(new float[] {15, 5 / 60f, 8 + 55 / 60f}, stack(rhythm, 1, today), DELTA);
        assertArrayEquals(new float[] {19, 20 / 60f, 4 + 40 / 60f}, stack(rhythm, 2, today), DELTA);

        BarChart bath = barChart(tab(screen, R.string.text_hygiene_bath, BathStatisticFragment.class));
        // The bath's 20 min.
        assertArrayEquals(onlyAt(today, 7, 20), bars(bath, 0), DELTA);

        // two wee diapers under one poo diaper
        BarChart diapers = barChart(tab(screen, R.string.text_hygiene_change_diapers, ChangeDiaperAmountStatisticFragment.class));
        assertArrayEquals(new float[] {2, 1}, stack(diapers, 0, today), DELTA);
    }

    @Test
    public void healthChartsShowTheDaysSleepAndMedicineRhythm() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        // A sleep of 1.5 h and drops of 5 min; only the sleep is shown until medicine is switched
        // on.
        record(health, new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.SLEEP, at(0, 13, 0)), at(0, 14, 30));
        record(health, medicine(EMedicineType.DROPS, at(0, 9, 0)), at(0, 9, 5));

        HealthStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutHealth);
        int today = today(screen);

        HealthRhythmStatisticFragment rhythm = tab(screen, R.string.tab_statistics_rhythm, HealthRhythmStatisticFragment.class);
        // One data set before the checkbox: the medicine is not shown yet.
        assertEquals(1, barChart(rhythm).getData().getDataSetCount());
        assertArrayEquals(new float[] {13, 1.5f, 9.5f}, stack(barChart(rhythm), 0, today), DELTA);
        // 'show medicine too': the drops join the sleep (the sets come in no fixed order)
        rhythm.getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSelectionCheckboxLayout).performClick();
        ShadowLooper.idleMainLooper();
        // `stacks` rounds and sorts, so the sets' order does not matter; 5/60 becomes 0.083, and
        // 24 - 9.083 becomes 14.917.
        assertEquals(Arrays.asList("[13.0, 1.5, 9.5]", "[9.0, 0.083, 14.917]"), stacks(barChart(rhythm), today));

        BarChart sleep = barChart(tab(screen, R.string.text_sleep, SleepAmountStatisticFragment.class));
        // The sleep bar in minutes: 90.
        assertArrayEquals(onlyAt(today, 7, 90), bars(sleep, 0), DELTA);
    }

    @Test
    public void playChartsShowTheDaysPlayTime() {
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 10, 0)), at(0, 10, 10));
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 15, 0)), at(0, 15, 20));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        int today = today(screen);

        BarChart rhythm = barChart(tab(screen, R.string.tab_statistics_rhythm, PlayRhythmStatisticFragment.class));
        // 10:00 to 10:10, gap to 15:00, 15:00 to 15:20, then 8 h 40 min to midnight.
        assertArrayEquals(new float[] {10, 10 / 60f, 4 + 50 / 60f, 20 / 60f, 8 + 40 / 60f}, stack(rhythm, 0, today), DELTA);

        BarChart period = barChart(tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class));
        // 10 + 20 = 30 min of play today.
        assertArrayEquals(onlyAt(today, 7, 30), bars(period, 0), DELTA);
    }

    @Test
    public void temperatureChartShowsTheDayAndACheckedDayBefore() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        // Today at 10:00, yesterday at 14:00; only today is shown first.
        record(health, temperature(38.5, at(0, 10, 0)), at(0, 10, 1));
        record(health, temperature(39.2, at(1, 14, 0)), at(1, 14, 1));

        TemperatureStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutTemperature);
        LineChart chart = screen.findViewById(R.id.statisticsLineChart);

        // x = degrees, y = hour of the reading
        assertEquals(1, chart.getData().getDataSetCount());
        assertEquals(Collections.singletonList("38.5/10.0"), points(chart.getData().getDataSetByIndex(0)));

        // Checks the day before, which adds a second set; the day before then comes first and
        // today second.
        screen.findViewById(R.id.statisticsLineChartDaySelectionCheckboxLayoutDay1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(Collections.singletonList("39.2/14.0"), points(chart.getData().getDataSetByIndex(0)));
        assertEquals(Collections.singletonList("38.5/10.0"), points(chart.getData().getDataSetByIndex(1)));
    }

    @Test
    public void chartSwitchesBetweenWeekCompareAndMonth() {
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 10, 0)), at(0, 10, 30));
        // Seven days ago is the same weekday, so in the compared week its bar lies at today's
        // index.
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(7, 10, 0)), at(7, 10, 20));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        PlayPeriodStatisticFragment page = tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class);
        int today = today(screen);
        // The week alone shows only today's 30 min.
        assertArrayEquals(onlyAt(today, 7, 30), bars(barChart(page), 0), DELTA);

        // compare with the week before: its bars come first in each day's group
        page.getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowPreviousLayout).performClick();
        ShadowLooper.idleMainLooper();
        // With the comparison on, set 0 is the week before with its 20 min, and set 1 is this
        // week.
        assertArrayEquals(onlyAt(today, 7, 20), bars(barChart(page), 0), DELTA);
        assertArrayEquals(onlyAt(today, 7, 30), bars(barChart(page), 1), DELTA);

        // the month: one bar a day, no comparison
        screen.findViewById(R.id.statisticsBarChartDataSelectionButtonMonth).performClick();
        ShadowLooper.idleMainLooper();
        // The expected month: one bar per day of the month, today's 30 min at `DAY_OF_MONTH - 1`;
        // the 20 min from a week ago appear only if that day is in the same month.
        Calendar now = at(0, 12, 0);
        Calendar weekAgo = at(7, 12, 0);
        float[] month = onlyAt(now.get(Calendar.DAY_OF_MONTH) - 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), 30);
        if (weekAgo.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
            month[weekAgo.get(Calendar.DAY_OF_MONTH) - 1] = 20;
        }
        assertEquals(1, barChart(page).getData().getDataSetCount());
        assertArrayEquals(month, bars(barChart(page), 0), DELTA);
    }

    @Test
    public void periodWithoutActivitiesShowsAnEmptyChart() {
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 10, 0)), at(0, 10, 30));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        PlayPeriodStatisticFragment page = tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class);
        // The previous week has no activities; its load still yields a full chart.
        screen.findViewById(R.id.statisticButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();

        // Seven zero bars, one per day of the empty week.
        assertArrayEquals(new float[7], bars(barChart(page), 0), DELTA);
        // No maximum is shown for an empty week.
        assertEquals("", AppTestSupport.shownText(page.getView().findViewById(R.id.statisticsBarChartDataMax)));
        // the y axis keeps its four empty steps of 5 min
        assertEquals(20f, barChart(page).getAxisLeft().getAxisMaximum(), DELTA);
    }

    @Test
    public void childSwitchReloadsTheChart() {
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 10, 0)), at(0, 10, 30));
        // From here on `task` stores for the second child, so the 45 min belong to that child.
        child = AppTestSupport.storeChild("Ben", 5, true);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), at(0, 9, 0)), at(0, 9, 45));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        PlayPeriodStatisticFragment page = tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class);
        int today = today(screen);
        // The first child is shown first.
        assertArrayEquals(onlyAt(today, 7, 30), bars(barChart(page), 0), DELTA);

        // Switching the child in the toolbar reloads the same page with the second child's 45 min.
        chooseChild(screen, "Ben");

        assertArrayEquals(onlyAt(today, 7, 45), bars(barChart(page), 0), DELTA);
    }

    @Test
    public void singleStatisticShowsTheRhythmOfItsTaskType() {
        record(new ServiceExpressBreastMilkTaskActivity(context), expressed(EEatType.LEFT_BREAST, 60, at(0, 7, 0)), at(0, 7, 15));

        // Reached through navigation with the task type and child id rather than a tile.
        SingleStatisticActivity screen = openSingleStatistic(ETaskType.EXPRESS_BREAST_MILK);

        TextSwitcher title = screen.findViewById(R.id.toolbarTitle);
        // The toolbar title is the task type's name.
        assertEquals(screen.getString(R.string.text_task_express_breast_milk), ((TextView) title.getCurrentView()).getText().toString());
        BarChart chart = screen.findViewById(R.id.statisticsChart);
        // The express rhythm alone: 7 h, 15 min, and 24 - 7.25 = 16.75 h.
        assertArrayEquals(new float[] {7, 0.25f, 16.75f}, stack(chart, 0, today(screen)), DELTA);

        screen.findViewById(R.id.statisticsBarChartDataSelectionButtonMonth).performClick();
        ShadowLooper.idleMainLooper();
        Calendar now = at(0, 12, 0);
        // The month has one entry per day of the month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), chart.getData().getDataSetByIndex(0).getEntryCount());
        assertArrayEquals(new float[] {7, 0.25f, 16.75f}, stack(chart, 0, now.get(Calendar.DAY_OF_MONTH) - 1), DELTA);
    }

    @Test
    public void singleStatisticPreviousShowsTheWeekBefore() {
        // A week ago is the same weekday, so after going back its bar sits at today's index.
        record(new ServiceExpressBreastMilkTaskActivity(context), expressed(EEatType.LEFT_BREAST, 60, at(7, 7, 0)), at(7, 7, 15));

        SingleStatisticActivity screen = openSingleStatistic(ETaskType.EXPRESS_BREAST_MILK);
        TextSwitcher period = screen.findViewById(R.id.statisticDate);
        String thisWeek = AppTestSupport.shownText(period);
        // Computed before going back, as the index within the current week.
        int today = today(screen);
        View previous = screen.findViewById(R.id.statisticButtonPrevious);
        assertTrue(previous.isShown());
        previous.performClick();
        ShadowLooper.idleMainLooper();

        // The shown period label changes to the week before.
        assertNotEquals(thisWeek, AppTestSupport.shownText(period));
        BarChart chart = screen.findViewById(R.id.statisticsChart);
        assertArrayEquals(new float[] {7, 0.25f, 16.75f}, stack(chart, 0, today), DELTA);
    }

    // --- rules the jobs rest on ------------------------------------------------------------------

    @Test
    public void generalSleepAndMedicineTabsKeepToTheirActivities() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        // A 1 h sleep, plus drops and pills whose minutes must not count as sleep.
        record(health, new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.SLEEP, at(0, 1, 0)), at(0, 2, 0));
        HealthTaskActivity drops = medicine(EMedicineType.DROPS, at(0, 9, 0));
        drops.setAmount(3);
        record(health, drops, at(0, 9, 5));
        HealthTaskActivity pills = medicine(EMedicineType.PILLS, at(0, 10, 0));
        pills.setAmount(1);
        record(health, pills, at(0, 10, 2));

        CommonStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutCommon);

        // the medicine is no sleep
        Fragment sleep = tab(screen, R.string.text_sleep, CommonStatisticFragment.CommonStatisticSleepFragment.class);
        // Only the sleep's hour, not the medicines' 5 and 2 min.
        assertEquals(Arrays.asList("Total time", "1 hour", "Shortest", "1 hour", "Longest", "1 hour"), texts(sleep.getView()));
        // every medicine type has its line, drops too
        Fragment medicine = tab(screen, R.string.text_medicine, CommonStatisticFragment.CommonStatisticMedicineFragment.class);
        // The pills and drops lines must follow one another in the list; on failure the message is
        // the whole list.
        assertTrue(texts(medicine.getView()).toString(),
                Collections.indexOfSubList(texts(medicine.getView()), Arrays.asList("Pills", "1.0 pcs.", "Drops", "3.0 pcs.")) >= 0);
    }

    @Test
    public void medicineChartShowsTheAmountsOfTheChosenMedicineTypeOnly() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        HealthTaskActivity drops = medicine(EMedicineType.DROPS, at(0, 9, 0));
        // Drops 2.5 and pills 1: the chart shows these amounts, not the 5 and 2 min.
        drops.setAmount(2.5);
        record(health, drops, at(0, 9, 5));
        HealthTaskActivity pills = medicine(EMedicineType.PILLS, at(0, 10, 0));
        pills.setAmount(1);
        record(health, pills, at(0, 10, 2));

        HealthStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutHealth);
        MedicineAmountStatisticFragment page = tab(screen, R.string.text_medicine, MedicineAmountStatisticFragment.class);
        int today = today(screen);

        // the amounts given, not the minutes taken
        chooseMedicine(page, EMedicineType.PILLS);
        assertArrayEquals(onlyAt(today, 7, 1), bars(barChart(page), 0), DELTA);
        chooseMedicine(page, EMedicineType.DROPS);
        assertArrayEquals(onlyAt(today, 7, 2.5f), bars(barChart(page), 0), DELTA);
        // a single dose is its own average
        assertEquals(AppTestSupport.shownText(page.getView().findViewById(R.id.statisticsBarChartDataMin)),
                AppTestSupport.shownText(page.getView().findViewById(R.id.statisticsBarChartDataAvg)));
        chooseMedicine(page, EMedicineType.ORAL_SUSPENSION);
        // No oral suspension was given: seven zero bars.
        assertArrayEquals(new float[7], bars(barChart(page), 0), DELTA);
    }

    @Test
    public void comparedWeekIsShownInTheUnitOfTheCurrentWeek() {
        ServiceHealthTaskActivity health = new ServiceHealthTaskActivity(context);
        // A week ago 1:00 to 6:00 (300 min) and today 13:00 to 14:00 (60 min).
        record(health, new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.SLEEP, at(7, 1, 0)), at(7, 6, 0));
        record(health, new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.SLEEP, at(0, 13, 0)), at(0, 14, 0));

        HealthStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutHealth);
        SleepAmountStatisticFragment page = tab(screen, R.string.text_sleep, SleepAmountStatisticFragment.class);
        int today = today(screen);
        // Turns on the comparison with the week before; its data set comes first.
        page.getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowPreviousLayout).performClick();
        ShadowLooper.idleMainLooper();

        // 5 h of sleep a week ago and 60 min today, both in minutes as this week
        assertArrayEquals(onlyAt(today, 7, 300), bars(barChart(page), 0), DELTA);
        assertArrayEquals(onlyAt(today, 7, 60), bars(barChart(page), 1), DELTA);
    }

    @Test
    public void bathAndBreastFeedingShowAComparedWeekAndTheirLabelsInTheUnitOfTheShownWeek() {
        // today 5 h, a week ago 25 min
        record(new ServiceHygieneTaskActivity(context),
                new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.BATH, at(0, 1, 0)), at(0, 6, 0));
        // Both recordings use a new service; what they store goes to the same child.
        record(new ServiceHygieneTaskActivity(context),
                new HygieneTaskActivity(task(ETaskType.HYGIENE), EHygieneType.BATH, at(7, 10, 0)), at(7, 10, 25));
        ServiceEatTaskActivity eat = new ServiceEatTaskActivity(context);
        // Both sides get the same pair: 5 h today and 25 min a week ago.
        for (EEatType side : new EEatType[] {EEatType.LEFT_BREAST, EEatType.RIGHT_BREAST}) {
            record(eat, new EatTaskActivity(task(ETaskType.EAT), side, at(0, 1, 0)), at(0, 6, 0));
            record(eat, new EatTaskActivity(task(ETaskType.EAT), side, at(7, 10, 0)), at(7, 10, 25));
        }

        HygieneStatisticActivity hygiene = openStatistic(R.id.statisticChoiceLayoutChangeDiaper);
        EatStatisticActivity feeding = openStatistic(R.id.statisticChoiceLayoutEat);
        Fragment[] pages = {tab(hygiene, R.string.text_hygiene_bath, BathStatisticFragment.class),
                tab(feeding, R.string.tab_statistics_eat_breast_feeding, BreastFeedingStatisticFragment.class)};
        // Parallel to `pages`; the screens give `today` the start of the shown period.
        IStatisticActivity[] screens = {hygiene, feeding};
        for (int i = 0; i < pages.length; i++) {
            int today = today(screens[i]);
            // compare with the week before, then browse a week back and forth: the shown week and the
            // week before load together
            pages[i].getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowPreviousLayout).performClick();
            ((Activity) screens[i]).findViewById(R.id.statisticButtonPrevious).performClick();
            ((Activity) screens[i]).findViewById(R.id.statisticButtonNext).performClick();
            // One looper idle after the three clicks; the shown week is this week again, with the
            // comparison on.
            ShadowLooper.idleMainLooper();

            BarChart chart = barChart(pages[i]);
            // The compared week's set comes first and the shown week's last.
            int sets = chart.getData().getDataSetCount();
            // This week has 5 h, so the chart is in hours, and the week before's 25 min appear as
            // 25/60 h.
            assertArrayEquals(onlyAt(today, 7, 25 / 60f), bars(chart, 0), DELTA);
            assertArrayEquals(onlyAt(today, 7, 5), bars(chart, sets - 1), DELTA);
            // The axis top carries the hours label.
            assertEquals(context.getString(R.string.statistic_text_time_in_hours), top(chart.getAxisLeft()));
            // The maximum label is also in hours.
            assertEquals("5 hours", AppTestSupport.shownText(pages[i].getView().findViewById(R.id.statisticsBarChartDataMax)));
        }
    }

    @Test
    public void temperatureChartSpansTheReadingsInTheUsersUnit() {
        record(new ServiceHealthTaskActivity(context), temperature(101.3, at(0, 10, 0)), at(0, 10, 1));

        TemperatureStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutTemperature);
        LineChart chart = screen.findViewById(R.id.statisticsLineChart);

        // the launcher set Fahrenheit: 34 to 42 degrees Celsius are 93.2 to 107.6 F, around the 101
        assertEquals(93.2f, chart.getXAxis().getAxisMinimum(), DELTA);
        assertEquals(107.6f, chart.getXAxis().getAxisMaximum(), DELTA);
    }

    @Test
    public void rhythmChartLabelsItsHoursOnA12HourClock() {
        // Sets the 12-hour clock in the system settings before the screen is opened.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        record(new ServicePlayTaskActivity(context), new PlayTaskActivity(task(ETaskType.PLAY), at(0, 10, 0)), at(0, 10, 30));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        YAxis hours = barChart(tab(screen, R.string.tab_statistics_rhythm, PlayRhythmStatisticFragment.class)).getAxisLeft();

        List<String> labels = new ArrayList<>();
        // The hours are passed straight to the axis formatter; the last value is the axis maximum.
        for (float hour : new float[] {0, 9, 12, 15, hours.getAxisMaximum()}) {
            labels.add(hours.getValueFormatter().getFormattedValue(hour));
        }
        // midnight, morning, noon, afternoon and the axis top of 25 (1 AM of the next day)
        assertEquals(Arrays.asList("12 AM", "9 AM", "12 PM", "3 PM", "1 AM"), labels);
    }

    @Test
    public void periodChartTakesItsUnitFromTheLongestDay() {
        // the first two days of last week: 5 h, then 10 min
        Calendar first = firstDayOfLastWeekAt(8);
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.DAY_OF_MONTH, 1);
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), first), plusMinutes(first, 300));
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), second), plusMinutes(second, 10));

        PlayPeriodStatisticFragment page = lastWeeksPlayPeriod();

        // more than 4 h on a day: the bars are in hours
        assertArrayEquals(new float[] {5, 10 / 60f, 0, 0, 0, 0, 0}, bars(barChart(page), 0), DELTA);
        // The axis top shows the hours label.
        assertEquals(context.getString(R.string.statistic_text_time_in_hours), top(barChart(page).getAxisLeft()));
    }

    @Test
    public void periodChartSplitsAnActivityOverEveryDayItCovers() {
        // from 22:00 on the first day of last week for 28 h, and two days later from 22:00 for 4 h
        Calendar first = firstDayOfLastWeekAt(22);
        Calendar third = (Calendar) first.clone();
        third.add(Calendar.DAY_OF_MONTH, 2);
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), first), plusMinutes(first, 28 * 60));
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), third), plusMinutes(third, 4 * 60));

        PlayPeriodStatisticFragment page = lastWeeksPlayPeriod();

        // 2 h, the whole second day, 2 h of the first and 2 h of the second activity, 2 h; the
        // parts keep their dates' order, so the third day keeps both
        assertArrayEquals(new float[] {2, 24, 4, 2, 0, 0, 0}, bars(barChart(page), 0), DELTA);
    }

    @Test
    public void monthChartLabelsItsHighestBarOnEveryRedraw() {
        // the 2nd and 3rd of last month: 40 min, then 60 min
        Calendar second = at(0, 10, 0);
        second.add(Calendar.MONTH, -1);
        second.set(Calendar.DAY_OF_MONTH, 2);
        Calendar third = (Calendar) second.clone();
        third.add(Calendar.DAY_OF_MONTH, 1);
        ServicePlayTaskActivity play = new ServicePlayTaskActivity(context);
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), second), plusMinutes(second, 40));
        record(play, new PlayTaskActivity(task(ETaskType.PLAY), third), plusMinutes(third, 60));

        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        PlayPeriodStatisticFragment page = tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class);
        screen.findViewById(R.id.statisticsBarChartDataSelectionButtonMonth).performClick();
        // Month view first, then back one month to last month.
        screen.findViewById(R.id.statisticButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();

        // the chart made its labels when it got the data; each later draw asks again: the highest
        // bar keeps its label, the lower bar before it has none
        IBarDataSet set = barChart(page).getData().getDataSetByIndex(0);
        // The bar at index 2 is the 3rd of the month, 60 min.
        assertEquals(60f, set.getEntryForIndex(2).getY(), DELTA);
        assertEquals("1 hour", set.getValueFormatter().getBarLabel(set.getEntryForIndex(2)));
        // Asked a second time, the formatter gives the same label again.
        assertEquals("1 hour", set.getValueFormatter().getBarLabel(set.getEntryForIndex(2)));
        // The 2nd's lower bar gets an empty label.
        assertEquals("", set.getValueFormatter().getBarLabel(set.getEntryForIndex(1)));
    }

    @Test
    public void percentileTabsKeepTheirOwnChartsWhenTheChildChanges() {
        // A second child, the one the growth screen is switched to below.
        AppTestSupport.storeChild("Ben", 5, true);

        PercentileStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutGrowth);
        // Both tabs are opened before the switch, so each must reload its own chart.
        Fragment height = tab(screen, R.string.tab_statistics_percentile_lenght, PercentileHeightStatisticFragment.class);
        Fragment weight = tab(screen, R.string.tab_statistics_percentile_weight, PercentileWeightStatisticFragment.class);
        chooseChild(screen, "Ben");

        // the boys' medians at birth: 49.9 cm and 3.3 kg, in inches and pounds
        LineChart heightChart = height.getView().findViewById(R.id.statisticsChart);
        LineChart weightChart = weight.getView().findViewById(R.id.statisticsChart);
        // Median curve, first point: 49.9 cm / 2.54.
        assertEquals(49.9f / 2.54f, heightChart.getData().getDataSetByIndex(2).getEntryForIndex(0).getY(), DELTA);
        // 3.3 kg divided by 0.45359236 kg per pound.
        assertEquals(3.3f / 0.45359236f, weightChart.getData().getDataSetByIndex(2).getEntryForIndex(0).getY(), DELTA);
    }

    // --- recording through the app's services ----------------------------------------------------

    /** The first day of last week at the given hour. */
    private static Calendar firstDayOfLastWeekAt(int hour) {
        // Starts 7 days ago and steps back to the locale's first day of the week, so the result is
        // 7 to 13 days ago. With Sunday as the first day and today a Wednesday, it steps back 3
        // days to the Sunday 10 days ago.
        Calendar first = at(7, hour, 0);
        while (first.get(Calendar.DAY_OF_WEEK) != first.getFirstDayOfWeek()) {
            first.add(Calendar.DAY_OF_MONTH, -1);
        }
        return first;
    }

    /** Play's period tab, one week back. */
    private static PlayPeriodStatisticFragment lastWeeksPlayPeriod() {
        PlayStatisticActivity screen = openStatistic(R.id.statisticChoiceLayoutPlay);
        PlayPeriodStatisticFragment page = tab(screen, R.string.tab_statistics_period, PlayPeriodStatisticFragment.class);
        // Goes back one period from the current week; the looper idle delivers that week's data.
        screen.findViewById(R.id.statisticButtonPrevious).performClick();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * Today's date shifted by `daysAgo`, at the given hour and minute, with seconds and
     * milliseconds zeroed so stored times fall on whole minutes; `at(0, 0, 0)` is today's
     * midnight.
     */
    private static Calendar at(int daysAgo, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -daysAgo);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static Calendar plusMinutes(Calendar time, int minutes) {
        // Works on a clone, so the start passed in stays unchanged.
        Calendar later = (Calendar) time.clone();
        later.add(Calendar.MINUTE, minutes);
        return later;
    }

    /**
     * Creates a new task for the current child on every call, so each activity gets its own task
     * id.
     */
    private int task(ETaskType type) {
        return new ServiceTask(context).createTask(new Task<>(child.getId(), type)).getId();
    }

    private static <T extends BaseTaskActivity> void record(IServiceTaskActivity<T> service, T activity, Calendar end) {
        // The end is set before storing; a null end stores a running activity.
        activity.setEndTime(end);
        service.createTaskActivity(activity);
    }

    private ExpressBreastMilkTaskActivity expressed(EEatType side, int amount, Calendar start) {
        ExpressBreastMilkTaskActivity activity = new ExpressBreastMilkTaskActivity(task(ETaskType.EXPRESS_BREAST_MILK), side, start);
        activity.setAmount(amount);
        return activity;
    }

    private HealthTaskActivity medicine(EMedicineType type, Calendar start) {
        HealthTaskActivity activity = new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.MEDICINE, start);
        activity.setSpecificTypeId(type.getId());
        return activity;
    }

    private HealthTaskActivity temperature(double degrees, Calendar start) {
        // A temperature is stored as a medicine entry with a temperature and no medicine type.
        HealthTaskActivity activity = new HealthTaskActivity(task(ETaskType.HEALTH), EHealthType.MEDICINE, start);
        activity.setTemperature(degrees);
        return activity;
    }

    // --- the way a user goes ---------------------------------------------------------------------

    private static Activity openOverview() {
        // Launches a new main activity on every call, so each screen is reached from the launcher
        // afresh.
        return AppTestSupport.openDrawerEntry(AppTestSupport.launch(), R.string.menu_statictics);
    }

    /** Launcher, drawer 'Statistics', then the tile. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openStatistic(int tileId) {
        Activity overview = openOverview();
        // The tile's click starts the statistic screen; `follow` hands back the activity started
        // from the overview.
        overview.findViewById(tileId).performClick();
        return (T) AppTestSupport.follow(overview);
    }

    /** The single statistic of one task type for the child, navigated to from the overview. */
    private SingleStatisticActivity openSingleStatistic(ETaskType type) {
        Activity overview = openOverview();
        // The navigation carries the task type and the child id, as the tile intents carry the
        // child id.
        NavigationService.navigateFrom((FragmentActivity) overview).to(NavigationTo.singleStatistic())
                .add(NavigationParameter.taskType(type)).add(NavigationParameter.childId(child)).go();
        return AppTestSupport.follow(overview);
    }

    /** Taps the tab with the given title and returns its page. */
    private static <F extends Fragment> F tab(AbstractChildSelectionBaseTabActivity<?> screen, int titleId, Class<F> page) {
        // Clicks the tab title found by its text, idles, then returns the first tab fragment of
        // the wanted class; if there is none, the test fails with an `AssertionError`.
        findText(screen.findViewById(R.id.toolbarSlidingTabs), screen.getString(titleId)).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : screen.getTabFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static void chooseMedicine(MedicineAmountStatisticFragment page, EMedicineType type) {
        Spinner types = page.getView().findViewById(R.id.statisticsBarChartDataSpecificTypeSpinner);
        // The spinner is set to the adapter's position of the type.
        types.setSelection(((MedicineTypeSpinnerAdapter) types.getAdapter()).getPosition(type));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the toolbar's child image and the child's row in its popup. */
    private static void chooseChild(Activity screen, String firstname) {
        screen.findViewById(R.id.toolbarChildImage).performClick();
        ShadowLooper.idleMainLooper();
        // The child list opens as a popup window; the latest one is taken from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = findText(popup.getContentView(), firstname);
        // Climbs from the name's text view to the direct child of the `RecyclerView`, the row that
        // takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    // --- reading the screen ----------------------------------------------------------------------

    private static BarChart barChart(Fragment page) {
        return page.getView().findViewById(R.id.statisticsChart);
    }

    /** The heights of a data set's bars, in x order. */
    private static float[] bars(BarChart chart, int dataSet) {
        IBarDataSet set = chart.getData().getDataSetByIndex(dataSet);
        // One height per entry, in the order of the set's entries.
        float[] heights = new float[set.getEntryCount()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = set.getEntryForIndex(i).getY();
        }
        return heights;
    }

    /** The segments of a stacked bar. */
    private static float[] stack(BarChart chart, int dataSet, int index) {
        // The segment values of one stacked entry, from the bottom up.
        return chart.getData().getDataSetByIndex(dataSet).getEntryForIndex(index).getYVals();
    }

    /** The stacked bars of all data sets at one place, rounded, sorted. */
    private static List<String> stacks(BarChart chart, int index) {
        List<String> stacks = new ArrayList<>();
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
            List<Float> segments = new ArrayList<>();
            for (float segment : stack(chart, i, index)) {
                // Rounded to three decimals, so 0.08333 becomes 0.083 and can be compared as text.
                segments.add(Math.round(segment * 1000) / 1000f);
            }
            stacks.add(segments.toString());
        }
        // Sorted, because the sets come in no fixed order.
        Collections.sort(stacks);
        return stacks;
    }

    private static List<String> points(ILineDataSet set) {
        List<String> points = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // "x/y" in float text form, such as "1.0/21.5".
            points.add(entry.getX() + "/" + entry.getY());
        }
        return points;
    }

    /** The label the app's formatter gives the top of the axis. */
    private static String top(YAxis axis) {
        return axis.getValueFormatter().getFormattedValue(axis.getAxisMaximum());
    }

    /** Today's place in the shown period. */
    private static int today(IStatisticActivity screen) {
        // Days from the period start to today's midnight, rounded, so a day an hour short or long
        // (for example 5.96 days) still gives the whole day, 6.
        return (int) Math.round((double) (at(0, 0, 0).getTimeInMillis() - screen.getPeriodStart()) / DAY);
    }

    private static long dayStart(Calendar time) {
        // Midnight on the date of the given time, on a clone.
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** No bars but the given one. */
    private static float[] onlyAt(int index, int count, float value) {
        // All zeros except the bar at `index`; `count` is the number of bars in the period.
        float[] bars = new float[count];
        bars[index] = value;
        return bars;
    }

    private static View findText(View view, String text) {
        // `contentEquals` compares the text as shown, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first: the first match in child order wins, and null comes back when
                // nothing matches.
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown, non-empty texts of a view tree, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree, so texts of hidden rows never show up.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A parent's own text comes before those of its children; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
