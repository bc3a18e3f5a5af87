/*
 * Lets the user choose attendees as tokens in a contact completion field, starting from an
 * attendee list passed in the launching intent, and returns the chosen set as attendees. Each text
 * edit schedules a delayed contact search on the main-thread Handler, and the search posts its
 * matches to the UI thread into the adapter that feeds the dropdown. The token callbacks keep
 * `list` in step with the field and reject the account's own address. initdata must run before any
 * token callback, because it sets `account` and `list`.
 */
package net.cynefen.caldav.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView

import com.luck.picture.lib.thread.PictureThreadUtils
import com.net.eyou.contactdata.model.ContactInfoWrapper

import java.io.Serializable

import net.cynefen.ares.account.Account
import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.contact.BaseContactManager
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.entity.Attendee
import net.cynefen.caldav.view.ContactsCompletionView
import net.cynefen.lcaldav.R
import net.cynefen.tokenautocomplete.TokenCompleteTextView

class SerarchActivity : Activity(), TokenCompleteTextView.TokenListener<ContactInfoWrapper> {
    /**
     * Tokens currently in the field, in the order they were added; the confirm button converts and
     * returns exactly this list.
     */
    lateinit var list: MutableList<ContactInfoWrapper>
    /**
     * Attendees received from the caller; used only to seed the initial tokens.
     */
    lateinit var datalist: MutableList<Attendee>
    lateinit var completionView: ContactsCompletionView
    private var searchResultAdapter: ContactSearchResultAdapter ? = null
    var mHandler = Handler()
    private lateinit var accountManager: AccountManager
    private lateinit var account: Account

    /**
     * Reads keyWord when it runs, not when it is posted, so it searches the term current at the
     * end of the delay; a null or empty result leaves the previous matches showing.
     */
    var mSearchTesk = Runnable {
        val contactManager = BaseContactManager.getInstance()
        contactManager.searchContact(keyWord, account.email) { list ->
            if (list != null && list.size > 0) {
                PictureThreadUtils.runOnUiThread {
                    searchResultAdapter?.matchedContacts = (list)

                }
            }
        }
    }
    var keyWord: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initdata()

    }

    fun initdata() {
        accountManager = AccountManager.getInstance(this)
        account = accountManager.defaultAccount
        findViewById<ImageView>(R.id.search_user_back).setOnClickListener {
            finish()
        }
        this.list = ArrayList()
        // The extra must be present and hold a serializable list of Attendee, or this cast throws
        // during onCreate.
        this.datalist = intent.getSerializableExtra("datalsit") as MutableList<Attendee>
        completionView = findViewById(R.id.searchView)
        // With a threshold of 1, suggestions can appear after a single typed character.
        completionView.setThreshold(1)
        completionView.setTokenListener(this)
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)
        completionView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                keyWord = editable.toString()

                // Only the text after the last comma is used as the search term
                val lastIndexOf: Int = keyWord.lastIndexOf(',')
                // For "alice, bo", lastIndexOf gives 5, the substring from 6 is " bo", and
                // trimming leaves "bo"; with no comma, -1 + 1 keeps the whole text.
                keyWord = keyWord.substring(lastIndexOf + 1, keyWord.length).trim().toString()

                // Removing the pending search before re-posting means only the last edit
                // within 500 ms triggers a lookup; a cleared field triggers none.
                mHandler.removeCallbacks(mSearchTesk)
                if (keyWord.isNotBlank()) {
                    mHandler.postDelayed(mSearchTesk, 500)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        searchResultAdapter = ContactSearchResultAdapter(this, account.email)
        completionView.setAdapter(searchResultAdapter)
        // The token listener is already set, so each seeded token also passes through onTokenAdded
        // and is recorded in `list`.
        addview(completionView)
        completionView.setDropDownAnchor(R.id.searchView)
        findViewById<TextView>(R.id.search_user_sure).setOnClickListener {
            val objects = changeType(list)
            val intent = Intent()
            // changeType builds an ArrayList, which is Serializable, so this cast succeeds and the
            // list can go into the result intent.
            intent.putExtra("11111", objects as ArrayList)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun addview(completionView: ContactsCompletionView) {
        for (info in datalist) {
            if (info != null) {
                // Builds a temporary contact from the attendee's email and display name so it can
                // be shown as a token.
                val buildTempContact = ContactInfoWrapper.buildTempContact(info.email, info.showName)
                completionView.addObjectAsync(buildTempContact)
            }
        }
    }

    /**
     * Wraps each token in an Attendee and keeps the order; an empty list gives an empty result.
     */
    private fun changeType(list: MutableList<ContactInfoWrapper>): MutableList<Attendee> {
        val objects: MutableList<Attendee> = ArrayList()
        for (i in list.indices) {
            val attendee: Attendee = Attendee(list[i])
            objects.add(attendee)
        }
        return objects
    }

    override fun onTokenAdded(token: ContactInfoWrapper?) {
        token?.let {
            // Uses exact string equality on the email, so the same address with different letter
            // case is not caught here.
            if (it.email ==  account.email) {
                ToastUtil.showToast(this,getString(R.string.event_notallow_addmine))
                completionView.removeObjectAsync(it)
            } else {
                list.add(it)
            }

        }
    }

    override fun onTokenRemoved(token: ContactInfoWrapper?) {
        // Removes the first element equal to the token, so one duplicate entry stays if two equal
        // tokens were added.
        token?.let { list.remove(it) }
    }

    override fun onTokenIgnored(token: ContactInfoWrapper?) {
    }
}
