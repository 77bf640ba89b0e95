/*
 * Aggregates one document read: text, graphics, image quality, positions, barcodes, document types
 * and RFID session data. Lookup methods take a shared static lock, filter a sub-result's list by
 * the caller's criteria and fall back to null or a default status when nothing matches. fromJson
 * fills only positions, image quality, text and document type from nested JSON text, and clear
 * empties nested lists in place, which also affects any shallow clone sharing them.
 */
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityResult;
import com.ralnevio.documentreader.api.results.rfid.AccessControlProcedureType;
import com.ralnevio.documentreader.api.results.rfid.Application;
import com.ralnevio.documentreader.api.results.rfid.CertificateChain;
import com.ralnevio.documentreader.api.results.rfid.File;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;
import com.ralnevio.documentreader.api.results.rfid.SecurityObject;
import com.ralnevio.documentreader.api.results.rfid.SignerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.json.JSONObject;

public class DocumentReaderResults implements Cloneable {

    /**
     * Static, so lookups on different results objects serialise against each other. Only the
     * lookup methods lock it; clear, clone and field writes do not.
     */
    private static final Object mutex = new Object();

    public DocumentReaderGraphicResult graphicResult = null;

    public DocumentReaderTextResult textResult = null;

    public int rfidResult;

    public RFIDSessionData rfidSessionData;

    public DocumentReaderAuthenticityResult authenticityResult;

    public int processingFinished;

    public int chipPage;

    public boolean highResolution;

    public ElementPosition documentPosition = null;

    public ElementPosition barcodePosition = null;

    public ElementPosition mrzPosition = null;

    public ImageQualityGroup imageQuality = null;

    public DocumentReaderBarcodeResult barcodeResult = null;

    public ArrayList<DocumentReaderDocumentType> documentType = null;

    public DocumentReaderJsonResult jsonResult = null;

    public DocumentReaderNotification documentReaderNotification = null;

    /**
     * Shows the presence of additional chip pages to read. Initial value is -1
     */
    public int morePagesAvailable;

    public int overallResult;

    public DocumentReaderResults() {
        // A parsed result differs from these defaults: fromJson sets chipPage to -1 when ChipPage
        // is absent, while a constructed result keeps 1.
        this.rfidResult = 1;
        this.chipPage = 1;
        this.morePagesAvailable = -1;
        this.overallResult = 2;
    }

    /**
     * Getting textual info from textResult array by the type of field and language code
     */
    public String getTextFieldValueByType(int fieldType, int lcid, int source, boolean getOriginal) {
        // Picks a field by type with lcid preference, then a value by source, and returns its
        // value or originalValue. Any missing level (no textResult, field or value) gives null.
        String res = null;

        synchronized (mutex) {
            if (textResult != null) {
                DocumentReaderTextField field = findByTypeAndLcid(fieldType, lcid);

                if (field != null) {
                    DocumentReaderValue v = findBySource(field, source);

                    if (v != null) {
                        res = (getOriginal) ? v.originalValue : v.value;
                    }
                }

            }
        }

        return res;
    }

    public String getTextFieldValueByType(int fieldType, int lcid, int source) {
        // Passing source -1 lets findBySource try sources 3, 18 and 17 in turn.
        return getTextFieldValueByType(fieldType, lcid, source, false);
    }

    public String getTextFieldValueByType(int fieldType, int lcid) {
        return getTextFieldValueByType(fieldType, lcid, -1, false);
    }

    public String getTextFieldValueByType(int fieldType) {
        // With lcid 0, a field of this type whose lcid is 0 is preferred, otherwise the first
        // field of the type is used.
        return getTextFieldValueByType(fieldType, 0, -1, false);
    }

    public int getTextFieldStatusByType(int fieldType, int lcid) {
        // 2 is returned when textResult is null or no field has the type; the lcid fallback is the
        // same as in the value lookup.
        int res = 2;

        synchronized (mutex) {
            if (textResult != null) {
                DocumentReaderTextField field = findByTypeAndLcid(fieldType, lcid);

                if (field != null) {
                    res = field.status;
                }
            }
        }

        return res;
    }

    public int getTextFieldStatusByType(int fieldType) {
        return getTextFieldStatusByType(fieldType, 0);
    }

    /** Search images in graphicResult array by field type. */
    public Bitmap getGraphicFieldImageByType(int fieldType, int itemSourceType, int pageIndex, int light) {
        // Filters in three passes: type and page (pageIndex -1 matches any page), then source (-1
        // matches any), then light (0 matches any). Example: two fields of the type on page 0 with
        // lights 6 and 24, asked for light 24, leaves one match.
        Bitmap res = null;

        synchronized (mutex) {
            if (graphicResult != null) {
                ArrayList<DocumentReaderGraphicField> lst = new ArrayList<DocumentReaderGraphicField>();

                Iterator<DocumentReaderGraphicField> it = graphicResult.fields.iterator();

                while (it.hasNext()) {
                    DocumentReaderGraphicField item = it.next();

                    if ((item.fieldType == fieldType) && (pageIndex == -1 || item.pageIndex == pageIndex))
                        lst.add(item);
                }

                // If gets parameter target source
                if(itemSourceType != -1)
                {
                    ListIterator<DocumentReaderGraphicField> listIt = lst.listIterator();

                    while (listIt.hasNext())
                    {
                        DocumentReaderGraphicField field = listIt.next();

                        if(field.sourceType != itemSourceType)
                            listIt.remove();
                    }
                }

                // If gets parameter light
				if(light != 0)
				{
                    ListIterator<DocumentReaderGraphicField> listIt = lst.listIterator();

                    while (listIt.hasNext())
                    {
                        DocumentReaderGraphicField field = listIt.next();

                        if(field.light != light)
                            listIt.remove();
                    }
				}

				// The first survivor in list order wins; its value() may still be null if its
				// bytes are missing or undecodable.
				if(lst.size() > 0)
                    res = lst.get(0).value();
            }
        }

        return res;
    }

    public Bitmap getGraphicFieldImageByType(int fieldType, int itemSourceType, int pageIndex)
    {
        return getGraphicFieldImageByType(fieldType, itemSourceType, pageIndex, 0);
    }

    public Bitmap getGraphicFieldImageByType(int fieldType, int itemSourceType)
    {
        return getGraphicFieldImageByType(fieldType, itemSourceType, -1);
    }

    public Bitmap getGraphicFieldImageByType(int fieldType)
    {
        return getGraphicFieldImageByType(fieldType, -1);
    }

    public int getQualityResult(int checkCode, int featureType)
    {
        // Starts at 2 when imageQuality is null or no entry has checkCode. With featureType -1 a
        // result of 0 wins at once and a 1 replaces 2, while other values are ignored; results [1,
        // 0] give 0, and [1, 3] give 1. With a specific featureType, the first matching entry's
        // result is returned whatever its value.
        int res = 2;

        synchronized (mutex) {
            if (imageQuality != null) {
                Iterator<ImageQuality> it = imageQuality.imageQualityList.iterator();

                while (it.hasNext()) {
                    ImageQuality q = it.next();

                    if (q.type == checkCode) {
                        // If isn't necessary to find specific feature type
                        if(featureType == -1)
                        {
                            if (q.result == 0) {
                                res = q.result;
                                break;
                            }

                            if (q.result == 1)
                                res = q.result;
                        }
                        else
                        {
                            if(q.featureType == featureType)
                            {
                                res = q.result;
                                break;
                            }
                        }

                    }
                }
            }
        }

        return res;
    }

    public int getQualityResult(int checkCode) {
        return getQualityResult(checkCode, -1);
    }

    /**
     * Requires textResult to be non-null; both callers check it under the lock. Example: fields of
     * the type with lcids 0 and 1033, asked for 1049, give the lcid 0 field because it comes
     * first.
     */
    private DocumentReaderTextField findByTypeAndLcid(int fieldType, int lcid) {
        DocumentReaderTextField res = null;

        ArrayList<DocumentReaderTextField> lst = new ArrayList<DocumentReaderTextField>();

        Iterator<DocumentReaderTextField> it = textResult.fields.iterator();

        while (it.hasNext()) // Start text fields for loop
        {
            DocumentReaderTextField item = it.next();
            // Collect fields with equal type
            if (item.fieldType == fieldType) {
                lst.add(item);
            }
        }

        if (lst.size() > 0) {
            Iterator<DocumentReaderTextField> iter = lst.iterator();

            while (iter.hasNext()) {
                DocumentReaderTextField entry = iter.next();

                if (entry.lcid == lcid) {
                    res = entry;
                    break;
                }
            }

            if (res == null)
                res = lst.get(0);
        }

        return res;
    }

    /**
     * In -1 mode any value with a source other than 3, 18 or 17 is never returned. The recursive
     * calls pass a concrete source, so they take the loop branch and stop.
     */
    private DocumentReaderValue findBySource(DocumentReaderTextField field, int sourceType) {
        DocumentReaderValue res = null;

        // In this case finds value with any source, in priority order of source types 3, 18, 17
        if (sourceType == -1) {
            res = findBySource(field, 3);
            if (res != null)
                return res;

            res = findBySource(field, 18);
            if (res != null)
                return res;

            res = findBySource(field, 17);
            if (res != null)
                return res;
        } else {
            Iterator<DocumentReaderValue> it = field.values.iterator();

            while (it.hasNext()) {
                DocumentReaderValue item = it.next();
                if (item.sourceType == sourceType) {
                    res = item;
                    break;
                }
            }
        }

        return res;
    }

    @Override
    public Object clone() {
        try {
            // call clone in Object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static DocumentReaderResults fromJson(String json) {
        DocumentReaderResults res = null;

        if (json != null && !json.isEmpty()) {
            try {
                JSONObject root = new JSONObject(json);
                res = fromJson(root);
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }
        }

        return res;
    }

    /**
     * graphicResult, barcodeResult, jsonResult and RFID data keep their defaults. Each sub-result
     * arrives as JSON text through optString and is parsed again, so a missing key yields null for
     * that part. documentType always gets exactly one entry, which is null when documentInfo is
     * missing or invalid.
     */
    public static DocumentReaderResults fromJson(JSONObject root) {

        if (root != null) {
            DocumentReaderResults res = new DocumentReaderResults();

            res.chipPage = root.optInt("ChipPage", -1);
            res.processingFinished = root.optInt("ProcessingFinished", 0);

            res.documentPosition = ElementPosition.fromJson(root.optString("documentPosition"));
            res.imageQuality = ImageQualityGroup.fromJson(root.optString("imageQualityGroup"));
            res.textResult = DocumentReaderTextResult.fromJson(root.optString("textResult"));
            res.documentType = new ArrayList<DocumentReaderDocumentType>();
            res.documentType.add(DocumentReaderDocumentType.fromJson(root.optString("documentInfo")));

            return res;
        }

        return null;
    }

    /**
     * Empties lists in place instead of dropping references, so holders of the same sub-objects,
     * such as a clone, also see them emptied. Scalars, positions, documentType and barcodeResult
     * are left unchanged.
     */
    public void clear() {
        if (this.graphicResult != null) {
            if (this.graphicResult.fields != null)
                this.graphicResult.fields.clear();
        }

        if (this.textResult != null) {
            if (this.textResult.fields != null)
                this.textResult.fields.clear();
        }

        if (this.imageQuality != null) {
            if (this.imageQuality.imageQualityList != null)
                this.imageQuality.imageQualityList.clear();
        }

        if (this.jsonResult != null) {
            if (this.jsonResult.results != null)
                this.jsonResult.results.clear();
        }

        if (this.rfidSessionData != null) {
            if (this.rfidSessionData.accessControls != null) {
                // Inner lists are cleared before their outer list, since once the outer list is
                // cleared this method has no path to the objects it held.
                for (AccessControlProcedureType procedure : this.rfidSessionData.accessControls) {
                    if (procedure.notifications != null)
                        procedure.notifications.clear();
                }

                this.rfidSessionData.accessControls.clear();
            }

            if (this.rfidSessionData.applications != null) {
                for (Application entry : this.rfidSessionData.applications) {
                    if (entry.files != null) {
                        for (File f : entry.files) {
                            if (f.docFieldsGraphics != null)
                                f.docFieldsGraphics.clear();
                            if (f.docFieldsOriginals != null)
                                f.docFieldsOriginals.clear();
                            if (f.docFieldsText != null)
                                f.docFieldsText.clear();
                            if (f.notifications != null)
                                f.notifications.clear();
                        }
                        entry.files.clear();
                    }
                }
                this.rfidSessionData.applications.clear();
            }


            if (this.rfidSessionData.securityObjects != null) {
                for (SecurityObject so : this.rfidSessionData.securityObjects) {
                    if (so.notifications != null)
                        so.notifications.clear();
                    if (so.signerInfos != null) {
                        // Each signer info's issuer attributes, signed attributes, certificate
                        // chain entries and notifications are emptied before signerInfos itself is
                        // cleared.
                        for (SignerInfo info : so.signerInfos) {
                            if (info.issuer != null) {
                                if (info.issuer.attributes != null)
                                    info.issuer.attributes.clear();
                            }

                            if (info.signedAttributes != null)
                                info.signedAttributes.clear();

                            if (info.certificateChain != null) {
                                for (CertificateChain cc : info.certificateChain) {
                                    if (cc.extensions != null)
                                        cc.extensions.clear();
                                    if (cc.issuer != null) {
                                        if (cc.issuer.attributes != null)
                                            cc.issuer.attributes.clear();
                                    }
                                    if (cc.notifications != null)
                                        cc.notifications.clear();
                                    if (cc.subject != null) {
                                        if (cc.subject.attributes != null)
                                            cc.subject.attributes.clear();
                                    }
                                }

                                info.certificateChain.clear();
                            }

                            if (info.notifications != null)
                                info.notifications.clear();
                        }

                        so.signerInfos.clear();
                    }
                }

                this.rfidSessionData.securityObjects.clear();
            }
        }
    }
}
