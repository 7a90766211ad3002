package com.app.chkfake.incidentreporting.ui.report.vo;

/**
 * One entry of the list that PurchaseDetailsRequest sends as its JSON body.
 */
public class PurchaseDetailObject {
}
