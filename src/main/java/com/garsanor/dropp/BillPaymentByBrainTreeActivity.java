/*
 * Declares a payment activity with no members beyond those from BaseActivity.
 */
package com.garsanor.dropp;

public class BillPaymentByBrainTreeActivity extends BaseActivity {
}
