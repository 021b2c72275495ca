/*
 * Turns the fetched document DTO into the values the accept screen reads: the html wrapped as a
 * one-row data source under "Text", the optional Base64 image, the submit URL, the analytics name,
 * and localized labels and messages. The constructor matches the exact runtime class, so a
 * subclass of the three DTOs, any other type or null leaves every field null and the data source
 * absent, which the fragment treats as an error. isHsaTransaction is set only for HSA disclaimers
 * and makes the fragment clear the cache after a successful submit.
 */
package com.belsavik.mobilebenefits.fragment;

import android.content.Context;

import com.belsavik.mobilebenefits.csn.R;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.AgreementDto;
import com.belsavik.mobilebenefits.webservice.datacontract.agreement.RepaymentDisclaimerDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaTransactionDisclaimersDto;
import com.belsavik.mobilebenefits.webservice.datacontract.hsa.HsaTransactionDisclaimersImageDto;

import java.util.ArrayList;
import java.util.HashMap;

class AcceptDocumentModel<T> {
    /**
     * An agreement header equal to this text switches the reminder to the disclaimer wording.
     */
    private static final String SIGIS_EULA_HEADER = "SIGIS End User License Agreement";

    /**
     * Holds exactly one row once set, because bindHtmlWebView replaces the whole list each time.
     */
    private ArrayList<HashMap<String, CharSequence>> documentDataSource;
    boolean isHsaTransaction = false;

    private String analyticsScreenName;
    private String documentAsImageAsBase64String;
    private String documentImageCannotBeSavedMessage;
    private String invalidFormMessage;
    private String saveImageLabelText;
    private String submitButtonText;
    private String submitUrl;

    public AcceptDocumentModel(T data, String documentUrl, Context ctx) {
        // Uses class equality, not instanceof. For HSA disclaimers the image sits in a nested DTO,
        // and it stays null when that DTO is absent.
        if (data != null && data.getClass() == HsaTransactionDisclaimersDto.class) {
            HsaTransactionDisclaimersDto acceptDisclaimer = (HsaTransactionDisclaimersDto) data;
            analyticsScreenName = acceptDisclaimer.analyticsScreenName;
            bindHtmlWebView(acceptDisclaimer.disclaimersHtml);
            HsaTransactionDisclaimersImageDto imageDto = acceptDisclaimer.hsaTransactionDisclaimersImageDto;
            if (imageDto != null) {
                documentAsImageAsBase64String = imageDto.disclaimerItemsAsImageAsBase64String;
            }
            submitUrl = acceptDisclaimer.submitUrl;
            // A document URI containing "Contribution" selects the contribution message; any other
            // HSA URI gets the distribution one.
            documentImageCannotBeSavedMessage = ctx.getString(documentUrl.contains("Contribution") ?
                    R.string.acceptdocument_cannotsaveimagehsacont :
                    R.string.acceptdocument_cannotsaveimagehsadist);
            saveImageLabelText = ctx.getString(R.string.acceptdocument_saveimagehsa);
            submitButtonText = ctx.getString(R.string.acceptdocument_buttonsubmit);
            invalidFormMessage = ctx.getString(R.string.acceptdocument_reminderviewentiredisclaimer);
            isHsaTransaction = true;
        }else if (data != null && data.getClass() == RepaymentDisclaimerDto.class) {
            RepaymentDisclaimerDto repaymentDisclaimer = (RepaymentDisclaimerDto) data;
            analyticsScreenName = repaymentDisclaimer.analyticsScreenName;
            bindHtmlWebView(repaymentDisclaimer.text);
            documentAsImageAsBase64String = repaymentDisclaimer.disclaimerAsImageAsBase64String;
            submitUrl = repaymentDisclaimer.submitUri;
            documentImageCannotBeSavedMessage = ctx.getString(R.string.acceptdocument_cannotsaveimage);
            saveImageLabelText = ctx.getString(R.string.acceptdocument_saveimage);
            submitButtonText = ctx.getString(R.string.acceptdocument_buttonagree);
            invalidFormMessage = ctx.getString(R.string.acceptdocument_reminderviewentireagreement);

        }

        // This is a separate if rather than an else-if, but class equality cannot match two
        // different classes, so at most one branch runs.
        if (data != null && data.getClass() == AgreementDto.class) {
            AgreementDto agreement = (AgreementDto) data;
            analyticsScreenName = agreement.analyticsScreenName;
            bindHtmlWebView(agreement.text);
            documentAsImageAsBase64String = agreement.agreementAsImageAsBase64String;
            submitUrl = agreement.submitUri;
            documentImageCannotBeSavedMessage = ctx.getString(R.string.acceptdocument_cannotsaveimage);
            saveImageLabelText = ctx.getString(R.string.acceptdocument_saveimage);
            submitButtonText = ctx.getString(R.string.acceptdocument_buttonagree);
            // Agreements whose header equals the SIGIS text exactly get the disclaimer reminder,
            // and all other agreements get the agreement reminder.
            invalidFormMessage = ctx.getString(SIGIS_EULA_HEADER.equals(agreement.header) ?
                    R.string.acceptdocument_reminderviewentiredisclaimer :
                    R.string.acceptdocument_reminderviewentireagreement);
        }
    }

    /**
     * Replaces any earlier list with a new single-row list. A null text is stored as it is, and
     * the fragment then loads nothing into the web view.
     */
    private void bindHtmlWebView(String text) {
        documentDataSource = new ArrayList<>();
        HashMap<String, CharSequence> elements = new HashMap<>();
        elements.put("Text", text);
        documentDataSource.add(elements);
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public String getDocumentAsImageAsBase64String() {
        return documentAsImageAsBase64String;
    }

    public ArrayList<HashMap<String, CharSequence>> getDocumentDataSource() {
        return documentDataSource;
    }

    public String getDocumentImageCannotBeSavedMessage() {
        return documentImageCannotBeSavedMessage;
    }

    public String getInvalidFormMessage() {
        return invalidFormMessage;
    }

    public String getSaveImageLabelText() {
        return saveImageLabelText;
    }

    public String getSubmitButtonText() {
        return submitButtonText;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }
}
