/*
 * Unit tests of AcceptDocumentModel, which picks texts and settings from the document type it
 * wraps and the URL it was loaded from. Each case builds a model from a bare data object and
 * checks the result.
 */
package com.belsavik.mobilebenefits.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.AgreementDto;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.RepaymentDisclaimerDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaTransactionDisclaimersDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcceptDocumentModelTest {
    /**
     * Robolectric's application context, used both to build the models and to read the expected
     * strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hsaDisclaimersTellContributionFromDistributionByUrl() {
        HsaTransactionDisclaimersDto disclaimers = new HsaTransactionDisclaimersDto();
        // The same HSA disclaimers object gives the contribution message for a contribution URL
        // and the distribution message for the other URL tried. With no image element, the Base64
        // string is null.
        AcceptDocumentModel<?> contribution = new AcceptDocumentModel<>(disclaimers, "/Documents/HsaContributionDisclaimer", context);
        assertEquals(context.getString(R.string.acceptdocument_cannotsaveimagehsacont), contribution.getDocumentImageCannotBeSavedMessage());
        assertTrue(contribution.isHsaTransaction);
        assertNull(contribution.getDocumentAsImageAsBase64String());
        AcceptDocumentModel<?> distribution = new AcceptDocumentModel<>(disclaimers, "/DashboardExpensePayEob/Disclaimer", context);
        assertEquals(context.getString(R.string.acceptdocument_cannotsaveimagehsadist), distribution.getDocumentImageCannotBeSavedMessage());
        // A distribution shows the plain Submit button text.
        assertEquals(context.getString(R.string.acceptdocument_buttonsubmit), distribution.getSubmitButtonText());
    }

    @Test
    public void agreementsRemindOfTheAgreementUnlessTheyAreTheEula() {
        AgreementDto agreement = new AgreementDto();
        agreement.submitUri = "/Accept";
        // An ordinary agreement reminds the user to view the whole agreement and submits to the
        // DTO's submitUri.
        AcceptDocumentModel<?> model = new AcceptDocumentModel<>(agreement, "/Documents/Agreement/Mobile", context);
        assertEquals(context.getString(R.string.acceptdocument_reminderviewentireagreement), model.getInvalidFormMessage());
        assertEquals("/Accept", model.getSubmitUrl());
        assertFalse(model.isHsaTransaction);
        // With the licence agreement header set, the reminder switches to the disclaimer wording.
        agreement.header = "SIGIS End User License Agreement";
        model = new AcceptDocumentModel<>(agreement, "/Documents/Agreement/Eula", context);
        assertEquals(context.getString(R.string.acceptdocument_reminderviewentiredisclaimer), model.getInvalidFormMessage());
    }

    @Test
    public void repaymentDisclaimerUsesTheAgreementTexts() {
        RepaymentDisclaimerDto repayment = new RepaymentDisclaimerDto();
        repayment.text = "Repay";
        AcceptDocumentModel<?> model = new AcceptDocumentModel<>(repayment, "/Documents/RepaymentDisclaimer", context);
        assertEquals(context.getString(R.string.acceptdocument_buttonagree), model.getSubmitButtonText());
        // A repayment disclaimer uses the Agree button and exposes its text under Text in the
        // first data source row; an unsupported document type gives no data source.
        assertEquals("Repay", model.getDocumentDataSource().get(0).get("Text"));
        assertNull(new AcceptDocumentModel<>("other", "/x", context).getDocumentDataSource());
    }
}
