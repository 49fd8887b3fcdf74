/*
 * Shows the outcome of a solo challenge read from the "soloChallenge" extra or from saved state.
 * onCreate pairs each figure with the pin at the same index into a ResultItem and runs every item
 * through updateResultDetails, so the score label is final at once. It then hands only the first
 * item, or the items already revealed before a restore, to the adapter. Each onFinish call posts
 * revealNextResult after a second until indexScroll reaches the list size, and then
 * showResultTransition opens the end panel, grants the one-time coin reward and scrolls down.
 */
package com.lorrolio.degrees.app.resultChallenge

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrolio.degrees.app.AdBaseActivity
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.game.GameChallengeSoloActivity
import com.lorrolio.degrees.app.game.GameSoloActivity
import com.lorrolio.degrees.app.model.AdStatus
import com.lorrolio.degrees.app.model.AnalyticsTracker
import com.lorrolio.degrees.app.model.GameEventLogger
import com.lorrolio.degrees.app.model.game.ChallengeResult
import com.lorrolio.degrees.app.model.game.SoloChallenge
import com.lorrolio.degrees.app.model.result.ResultItem
import com.lorrolio.degrees.app.utils.DebugLog
import com.lorrolio.degrees.app.utils.ViewAnimator
import com.lorrolio.degrees.app.utils.ViewVisibility

open class ResultChallengeSoloActivity : AdBaseActivity(), OnItemClickListener, ResultAdapterCallback {

 private lateinit var resultLv: RecyclerView
 private lateinit var goalDetailsTv: TextView
 private lateinit var resultDetailsTv: TextView
 private lateinit var textLevelTransition: TextView
 private var soloChallenge: SoloChallenge? = null
 /**
  * Running value behind the result label, read by goal type: the sum of pin scores for type 1, the
  * count of status-5 pins for type 3, and the current streak for type 2.
  */
 private var totalScore = 0
 private var indexScroll = 0
 private var resultAdapter: ResultChallengeAdapter? = null
 /**
  * Set once the end panel opens; onFinish checks it so that later callbacks schedule nothing.
  */
 private var transitionShown = false
 /**
  * Longest run of status-5 pins seen so far, used only by goal type 2.
  */
 private var bestStreak = 0
 private var listResultItem: ArrayList<ResultItem> = ArrayList()

 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  setContentView(R.layout.activity_result_challenge_solo)
  // continueTransition restarts the challenge, while continueButtonResultChallengeSolo starts a
  // plain solo game.
  setClickListener(R.id.continueTransition, View.OnClickListener { restartChallengeGame() })
  setClickListener(R.id.continueButtonResultChallengeSolo, View.OnClickListener { restartSoloGame() })

  // The intent extra takes precedence; saved state is used only when the intent had none.
  if (intent!=null && intent.extras!=null && intent.extras!!.containsKey("soloChallenge")) {
   soloChallenge = intent.extras!!.get("soloChallenge") as SoloChallenge
   DebugLog.log(TAG, "soloChallenge result : " + this.soloChallenge!!.getResult())
  }
  if (savedInstanceState!=null) {
   if (soloChallenge==null) soloChallenge = savedInstanceState.get("soloChallenge") as SoloChallenge
   if (savedInstanceState.containsKey("indexScroll")) indexScroll =
       savedInstanceState.getInt("indexScroll")
  }
  initBaseViews();
  resultLv = findViewById(R.id.lv_results)
  goalDetailsTv = findViewById(R.id.tv_obj_details)
  resultDetailsTv = findViewById(R.id.tv_result_details)
  textLevelTransition = findViewById(R.id.textLevelTransition)
  (findViewById<View>(R.id.continueTransition) as ImageView)
      .setImageResource(R.drawable.ic_restart)
  (findViewById<View>(R.id.continueTextLevelTransition) as TextView)
      .setText(R.string.popup_end_bt_restart)
  ViewAnimator.addClickScale(findViewById<View>(R.id.continueButtonResultChallengeSolo), 1.1f)
  ViewAnimator.addClickScale(findViewById<View>(R.id.continueTransition), 1.1f)
  ViewAnimator.addClickScale(findViewById<View>(R.id.viewBackgroundMessageTransition), 1.1f)

  // One result item per figure, paired with its pin
  var resultItem: ResultItem
  // soloChallenge must be set by now, and getPins() needs at least as many entries as
  // getFigures(), because both are read by the same index.
  listResultItem = ArrayList(soloChallenge!!.getFigures().size)
  var i = 0
  val l: Int = soloChallenge!!.getFigures().size - 1
  while (i<=l) {
   resultItem = ResultItem(
        soloChallenge!!.getFigures().get(i),
        soloChallenge!!.getPins().get(i),
        soloChallenge!!.getGameMode()
    )
   this.listResultItem.add(resultItem)
   // Scoring every item here, before any is revealed, makes the label show the final total
   // straight away. For example, with goal type 1 and pin scores 3, 0 and 5, totalScore ends at 8.
   updateResultDetails(resultItem)
   i++
  }
  resultAdapter = ResultChallengeAdapter(this, this, this)
  resultLv.setLayoutManager(LinearLayoutManager(this))
  resultLv.setNestedScrollingEnabled(true)
  resultLv.setAdapter(resultAdapter)
  // The list ignores input until showResultTransition enables it after the last reveal.
  resultLv.setEnabled(false)
  resultLv.setClickable(false)
  // indexScroll is the index of the next item to reveal. The first item, or every item revealed
  // before a restore, is shown at once, and the rest follow through onFinish.
  if (!listResultItem.isEmpty()) {
   if (indexScroll==0) indexScroll = 1
   // minOf caps a restored index that is larger than the list, so get stays in range.
   for (j in 0 until minOf(indexScroll, listResultItem.size)) resultAdapter!!.addItem(listResultItem.get(j))
  }
  updateGoalDetails()
  val resultInitial = null
  // Passing null refreshes the label without adding a score, so the label is also set when there
  // are no items. For goal type 2, null takes the non-correct branch: totalScore drops to 0, and
  // the label shows bestStreak if it reached the goal, otherwise 0.
  updateResultDetails(resultInitial)
 }

 override fun onRestoreInstanceState(savedInstanceState: Bundle) {
  super.onRestoreInstanceState(savedInstanceState)
  if (soloChallenge==null && savedInstanceState.containsKey("soloChallenge")) soloChallenge =
      savedInstanceState.get("soloChallenge") as SoloChallenge
 }

 override fun onSaveInstanceState(outState: Bundle) {
  super.onSaveInstanceState(outState)
  // The same key is read back in onCreate and onRestoreInstanceState.
  if (soloChallenge!=null) outState.putParcelable("soloChallenge", soloChallenge)
  outState.putInt("indexScroll", indexScroll)
 }

 override fun onItemClick(position: Int) {
  /*
             * Starts the details activity for the clicked result
             */
  val intent = Intent(this, ResultChallengeSoloDetailsActivity::class.java)
  intent.putExtra("figure", listResultItem.get(position).getFigure())
  intent.putExtra("pin", listResultItem.get(position).getPin())
  intent.putExtra("position", position)
  startActivity(intent)
 }

 /**
  * Each call while items remain queues one reveal after DELAY_NEXT_RESULT_MS. Example with 3
  * items: onCreate shows item 0 and sets indexScroll to 1, and two reveals raise it to 2 and then
  * 3. The next call sees 3 == size and shows the transition.
  */
 override fun onFinish() {
  if (!transitionShown) {
   if (indexScroll < listResultItem.size) {
    Handler().postDelayed(
        { revealNextResult() },
        DELAY_NEXT_RESULT_MS
    )
   } else {
    showResultTransition()
   }
  }
 }

 private fun revealNextResult() {
  // The bound is checked again because the post runs later, and more than one may be queued by
  // then.
  if (indexScroll < listResultItem.size) {
   resultAdapter!!.addItem(listResultItem.get(indexScroll))
   // A pin with status 5 is tracked as a correct answer; any other status, or a null pin, counts
   // as wrong.
   if (listResultItem.get(indexScroll).getPin()!=null
       && listResultItem.get(indexScroll).getPin().getStatus()==5) {
    AnalyticsTracker.getInstance().trackCorrectAnswer()
   } else {
    AnalyticsTracker.getInstance().trackWrongAnswer()
   }
   resultLv.j1(indexScroll)
   val layoutManager: RecyclerView.LayoutManager? = resultLv.layoutManager
   if (layoutManager!=null) {
    layoutManager.x1(indexScroll)
   }
   // The increment comes after adding, so indexScroll always names the next item to reveal, and
   // that value is what gets saved.
   indexScroll++
  }
 }

 /**
  * Restarts the solo challenge game
  */
 private fun restartChallengeGame() {
  AnalyticsTracker.getInstance().trackRestart()
  val intent = Intent(this, GameChallengeSoloActivity::class.java)
  startActivity(intent)
  GameEventLogger.logChallengeRestart()
  finish()
 }

 /**
  * Update the details of the goal according the game objectif
  */
 private fun updateGoalDetails() {
  // Goal types other than 1, 2 and 3 leave the text as laid out. Type 2 uses the goal_3_a plural
  // and type 3 uses goal_2_a, the same pairing as updateResultDetails, so the two methods must
  // change together.
  if (soloChallenge==null) return
  when (soloChallenge!!.getGoalType()) {
   1 -> {
    goalDetailsTv.setText(
        getString(
            R.string.lbl_start_challenge_solo_goal_1,
            soloChallenge!!.getGoal()
        )
    )
    goalDetailsTv.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        resources.getDimension(R.dimen.font_size_14)
    )
   }
   2 -> goalDetailsTv.setText(
       resources.getQuantityString(
           R.plurals.lbl_start_challenge_solo_goal_3_a,
           soloChallenge!!.getGoal(), soloChallenge!!.getGoal()
       )
   )
   3 -> {
    goalDetailsTv.setText(
        resources.getQuantityString(
            R.plurals.lbl_start_challenge_solo_goal_2_a,
            soloChallenge!!.getGoal(), soloChallenge!!.getGoal()
        )
    )
   }
  }
 }

 /**
  * Folds one item into totalScore according to the goal type and rewrites the result label.
  */
 private fun updateResultDetails(resultItem: ResultItem?) {
  if (soloChallenge==null) return
  //update the details of the result according to the game objective
  if (soloChallenge!!.getGoalType()==1) {
   if (resultItem!=null && resultItem.getPin()!=null) totalScore += resultItem.getPin().getScore()
   resultDetailsTv.text = getString(R.string.lbl_start_challenge_solo_goal_1, totalScore)
   resultDetailsTv.setTextSize(
       TypedValue.COMPLEX_UNIT_PX,
       resources.getDimension(R.dimen.font_size_14)
   )
  } else if (soloChallenge!!.getGoalType()==3) {
   if (resultItem!=null && resultItem.getPin()!=null && resultItem.getPin().getStatus()==5) totalScore += 1
   resultDetailsTv.text = resources.getQuantityString(
       R.plurals.lbl_start_challenge_solo_goal_2_a,
       totalScore, totalScore
   )
  } else if (soloChallenge!!.getGoalType()==2) {
   // Goal type 2 counts consecutive status-5 pins. Example with goal 3 and statuses 5, 5, 2, 5:
   // totalScore goes 1, 2, 0, 1 and bestStreak stays 2, so the label shows the current streak of
   // 1. Once bestStreak reaches 3, the label keeps showing bestStreak.
   if (resultItem!=null && resultItem.getPin()!=null && resultItem.getPin().getStatus()==5) {
    ++totalScore
    if (totalScore>bestStreak) bestStreak = totalScore
    resultDetailsTv.text = if (bestStreak>=soloChallenge!!.getGoal()) {
     resources.getQuantityString(
         R.plurals.lbl_start_challenge_solo_goal_3_a,
         bestStreak, bestStreak
     )
    } else {
     resources.getQuantityString(
         R.plurals.lbl_start_challenge_solo_goal_3_a,
         totalScore, totalScore
     )
    }
   } else {
    // Any other pin, or a null item, resets the streak.
    totalScore = 0
    resultDetailsTv.text = if (bestStreak>=soloChallenge!!.getGoal()) {
     resources.getQuantityString(
         R.plurals.lbl_start_challenge_solo_goal_3_a,
         bestStreak, bestStreak
     )
    } else {
     resources.getQuantityString(
         R.plurals.lbl_start_challenge_solo_goal_3_a,
         totalScore, totalScore
     )
    }
   }
  }
 }

 private fun showResultTransition() {
  // This is set first so that any onFinish arriving from now on does nothing.
  transitionShown = true
  val layoutScoreObjectif: View = findViewById(R.id.layoutScoreObjectifResultChallenge)
  ViewVisibility.show(layoutScoreObjectif)
  val textButtonContinue: TextView = findViewById(R.id.textButtonContinue)
  val continueButton: ImageView = findViewById(R.id.continueButtonResultChallengeSolo)
  val coinIcon: ImageView = findViewById(R.id.coinIconLevelTransition)
  val numberCoin: TextView = findViewById(R.id.numberCoinLevelTransition)
  val playerLevelText: TextView = findViewById(R.id.playerLevelTransition)
  resultLv.setEnabled(true)
  resultLv.setClickable(true)
  val layoutTransition: View = findViewById(R.id.layoutTransitionResultChallengeSolo)
  ViewVisibility.show(layoutTransition)
  if (soloChallenge != null) {

   if (soloChallenge!!.getResult()==ChallengeResult.GameResult.WIN) {
    playerLevelText.text = getString(R.string.won_text)
    textLevelTransition.text = getString(R.string.challenge_result_win_message)
    // The 10 coins are granted at most once per challenge id, because the id is marked collected
    // right after adding them. When it is already collected, this block is skipped and numberCoin
    // keeps its layout text.
    if (!AdStatus.isRewardCollected(soloChallenge!!.getChallengeId())) {
     AdStatus.addCoins(10, "Play", "Coins_End_Level", true)
     numberCoin.text = getString(R.string.common_pfx_add_format, 10)
     AdStatus.setRewardCollected(soloChallenge!!.getChallengeId())
    }
    ViewVisibility.show(continueButton)
    ViewVisibility.show(textButtonContinue)
   } else if (soloChallenge!!.getResult()==ChallengeResult.GameResult.LOSE) {
    playerLevelText.text = getString(R.string.lost_text)
    textLevelTransition.text = getString(R.string.challenge_result_lost_message)
    ViewVisibility.hide(coinIcon)
    ViewVisibility.hide(numberCoin)
    // After a loss, the continue button and its label appear only if the challenge was completed
    // before; otherwise both are collapsed.
    if (AdStatus.isChallengeCompleted(soloChallenge!!.getChallengeId())) {
     ViewVisibility.show(continueButton)
     ViewVisibility.show(textButtonContinue)
    } else {
     ViewVisibility.collapse(continueButton)
     ViewVisibility.collapse(textButtonContinue)
    }
   }
  }

  // After DELAY_SCROLL_BOTTOM_MS, the scroll view is moved to its end.
  Handler().postDelayed(
      { scheduleScrollToBottom() },
      DELAY_SCROLL_BOTTOM_MS
  )
 }

 private fun scheduleScrollToBottom() {
  val scrollView: ScrollView = findViewById(R.id.scrollResultChallenge)
  // post defers fullScroll until the work already queued on the UI thread, such as pending layout,
  // has run.
  scrollView.post { scrollResultDown() }
 }

 private fun scrollResultDown() {
  val scrollView: ScrollView = findViewById(R.id.scrollResultChallenge)
  scrollView.fullScroll(ScrollView.FOCUS_DOWN)
 }

 private fun restartSoloGame() {
  AnalyticsTracker.getInstance().trackRestart()
  startActivity(Intent(this, GameSoloActivity::class.java))
  finish()
 }

 companion object {
  private const val TAG = "ResultChallengeSoloActivity"
  private const val DELAY_NEXT_RESULT_MS = 1000L
  private const val DELAY_SCROLL_BOTTOM_MS = 1000L
 }
}
