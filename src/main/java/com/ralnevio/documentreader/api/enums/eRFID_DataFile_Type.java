package com.ralnevio.documentreader.api.enums;

import android.content.Context;

import com.ralnevio.documentreader.api.R;

/**
 * Integer codes for RFID chip data files, grouped by range: passport 1-23, ID card 101-121,
 * driving licence 150-166, PACE 200-202, misc 300-501, lists 600-603, 700-702, user-defined 1000.
 * Values must stay unique, because getTranslation switches on them and a duplicate case label
 * fails to compile.
 */
public class eRFID_DataFile_Type {

    /**
     * Has no case in getTranslation, so it translates to an empty string.
     */
    public static final int DFT_UNSPECIFIED     = 0;   /**< @brief Unspecified data */

    // Data types related to passports documents
    /**< @brief First Data Group */
    public static final int DFT_PASSPORT_DG1    = 1;

    /**< @brief Second Data Group */
    public static final int DFT_PASSPORT_DG2    = 2;

    /**< @brief Third Data Group */
    public static final int DFT_PASSPORT_DG3    = 3;

    /**< @brief 4th Data Group */
    public static final int DFT_PASSPORT_DG4    = 4;

    /**< @brief 5th Data Group */
    public static final int DFT_PASSPORT_DG5    = 5;

    /**< @brief 6th Data Group */
    public static final int DFT_PASSPORT_DG6    = 6;

    /**< @brief 7th Data Group */
    public static final int DFT_PASSPORT_DG7    = 7;

    /**< @brief 8th Data Group */
    public static final int DFT_PASSPORT_DG8    = 8;

    /**< @brief 9th Data Group */
    public static final int DFT_PASSPORT_DG9    = 9;

    /**< @brief 10th Data Group */
    public static final int DFT_PASSPORT_DG10   = 10;

    /**< @brief 11th Data Group */
    public static final int DFT_PASSPORT_DG11   = 11;

    /**< @brief 12th Data Group */
    public static final int DFT_PASSPORT_DG12   = 12;

    /**< @brief 13th Data Group */
    public static final int DFT_PASSPORT_DG13   = 13;

    /**< @brief 14th Data Group */
    public static final int DFT_PASSPORT_DG14   = 14;

    /**< @brief 15th Data Group */
    public static final int DFT_PASSPORT_DG15   = 15;

    /**< @brief 16th Data Group */
    public static final int DFT_PASSPORT_DG16   = 16;

    /**< @brief Data Group 17-20 */
    public static final int DFT_PASSPORT_DG17   = 17;
    /**
     * DG18-DG20 share the comment above and map to strDG18-strDG20.
     */
    public static final int DFT_PASSPORT_DG18   = 18;
    public static final int DFT_PASSPORT_DG19   = 19;
    public static final int DFT_PASSPORT_DG20   = 20;

    /**< @brief The Document Security Object, it is a part of MRTD which contains digitally signed SHA hash values of Data Groups */
    public static final int DFT_PASSPORT_SOD    = 21;
    /**< @brief The CVCA file */
    public static final int DFT_PASSPORT_CVCA   = 22;
    /**< @brief The Common Data File, it contains info about content files and version information */
    public static final int DFT_PASSPORT_COM    = 23;

    /**< @brief First Data Group for ID card */
    public static final int DFT_ID_DG1     = 101;

    /**< @brief Second Data Group for ID card */
    public static final int DFT_ID_DG2     = 102;

    /**< @brief Third Data Group for ID card */
    public static final int DFT_ID_DG3     = 103;

    /**< @brief 4th Data Group for ID card */
    public static final int DFT_ID_DG4     = 104;

    /**< @brief 5th Data Group for ID card */
    public static final int DFT_ID_DG5     = 105;

    /**< @brief 6th Data Group for ID card */
    public static final int DFT_ID_DG6     = 106;

    /**< @brief 7th Data Group for ID card */
    public static final int DFT_ID_DG7     = 107;

    /**< @brief 8th Data Group for ID card */
    public static final int DFT_ID_DG8     = 108;

    /**< @brief 9th Data Group for ID card */
    public static final int DFT_ID_DG9     = 109;

    /**< @brief 10th Data Group for ID card */
    public static final int DFT_ID_DG10    = 110;

    /**< @brief 11th Data Group for ID card */
    public static final int DFT_ID_DG11    = 111;

    /**< @brief 12th Data Group for ID card */
    public static final int DFT_ID_DG12    = 112;

    /**< @brief 13th Data Group for ID card */
    public static final int DFT_ID_DG13    = 113;

    /**< @brief 14th Data Group for ID card */
    public static final int DFT_ID_DG14    = 114;

    /**< @brief 15th Data Group for ID card */
    public static final int DFT_ID_DG15    = 115;

    /**< @brief 16th Data Group for ID card */
    public static final int DFT_ID_DG16    = 116;

    /**< @brief Data Groups 17-21 for ID card */
    public static final int DFT_ID_DG17    = 117;
    /**
     * DG21 exists only for ID cards, so it alone maps to strDG21.
     */
    public static final int DFT_ID_DG18    = 118;
    public static final int DFT_ID_DG19    = 119;
    public static final int DFT_ID_DG20    = 120;
    public static final int DFT_ID_DG21    = 121;

    /**< @brief DL Common Data File */
    public static final int DFT_DL_COM     = 150;

    /**< @brief 1st DL Data Group */
    public static final int DFT_DL_DG1     = 151;

    /**< @brief 2nd DL Data Group */
    public static final int DFT_DL_DG2     = 152;

    /**< @brief 3rd DL Data Group */
    public static final int DFT_DL_DG3     = 153;

    /**< @brief 4th DL Data Group */
    public static final int DFT_DL_DG4     = 154;

    /**< @brief 5th DL Data Group */
    public static final int DFT_DL_DG5     = 155;

    /**< @brief 6th DL Data Group */
    public static final int DFT_DL_DG6     = 156;

    /**< @brief 7th DL Data Group */
    public static final int DFT_DL_DG7     = 157;

    /**< @brief 8th DL Data Group */
    public static final int DFT_DL_DG8     = 158;

    /**< @brief 9th DL Data Group */
    public static final int DFT_DL_DG9     = 159;

    /**< @brief 10th DL Data Group */
    public static final int DFT_DL_DG10    = 160;

    /**< @brief 11th DL Data Group */
    public static final int DFT_DL_DG11    = 161;

    /**< @brief 12th DL Data Group */
    public static final int DFT_DL_DG12    = 162;

    /**< @brief 13th DL Data Group */
    public static final int DFT_DL_DG13    = 163;

    /**< @brief 14th DL Data Group */
    public static final int DFT_DL_DG14    = 164;

    /**< @brief DL Document Security Object file */
    public static final int DFT_DL_SOD     = 165;

    /**
     * Has no case in getTranslation and translates to an empty string.
     */
    public static final int DFT_DL_CE      = 166;

    /**< @brief CardAccess, CardSecurity and ChipSecurity files */
    public static final int DFT_PACE_CARDACCESS   = 200;
    public static final int DFT_PACE_CARDSECURITY = 201;
    public static final int DFT_PACE_CHIPSECURITY = 202;

    /**< @brief Miscellaneous files */
    public static final int DFT_ATR                     = 400;/**< @brief RFID reader Answer To Reset data */
    /**
     * Declaration order does not follow the values: ATR is 400 but listed before the 300s; only
     * the values matter.
     */
    public static final int DFT_MIFARE_DATA             = 300;/**< @brief NXP MiFare card data */
    public static final int DFT_MIFARE_VALIDITY         = 301;/**< @brief NXP MiFare card verifier mode validity data */
    /**< @private */
    public static final int DFT_AUTHENTICITYV2          = 302;/**< @brief Authenticity V2 data */
    /**
     * The ESIGN, AUTHENTICITYV2, MASTERLIST, DEFECTLIST, DEVIATIONLIST, SESSION and LOGDATA codes
     * have no translation.
     */
    public static final int DFT_ESIGN_PK                = 500;/**< @brief ESIGN public key file */
    public static final int DFT_ESIGN_SIGNEDDATA        = 501;/**< @brief ESIGN signed data file */

    /**< @brief Master list */
    public static final int DFT_MASTERLIST                = 601;

    /**< @private */
    public static final int DFT_CERTIFICATE               = 600;

    /**< @brief Defect list */
    public static final int DFT_DEFECTLIST                = 602;

    /**< @private */
    public static final int DFT_DEVIATIONLIST             = 603;

    public static final int DFT_APP_DIRECTORY             = 700;

    /**< @private */
    public static final int DFT_SESSION                   = 701;

    /**< @private */
    public static final int DFT_LOGDATA                   = 702;

    public static final int DFT_USERDEFINED               = 1000;

    /**
     * Returns the localized display name of a file code, or an empty string when context is null
     * or the code has no case. A data group with the same number shares one string across
     * families, e.g. DFT_PASSPORT_DG2 (2), DFT_ID_DG2 (102) and DFT_DL_DG2 (152) all give strDG2.
     */
    public static String getTranslation(Context context, int item) {
        if (context == null)
            return "";
        switch(item) {
            case DFT_PASSPORT_CVCA: return context.getString(R.string.strEFCVCA);
            case DFT_PASSPORT_DG1:
            case DFT_ID_DG1:
            case DFT_DL_DG1: return context.getString(R.string.strDG1);
            case DFT_PASSPORT_DG2:
            case DFT_ID_DG2:
            case DFT_DL_DG2: return context.getString(R.string.strDG2);
            case DFT_PASSPORT_DG3:
            case DFT_ID_DG3:
            case DFT_DL_DG3: return context.getString(R.string.strDG3);
            case DFT_PASSPORT_DG4:
            case DFT_ID_DG4:
            case DFT_DL_DG4: return context.getString(R.string.strDG4);
            case DFT_PASSPORT_DG5:
            case DFT_ID_DG5:
            case DFT_DL_DG5: return context.getString(R.string.strDG5);
            case DFT_PASSPORT_DG6:
            case DFT_ID_DG6:
            case DFT_DL_DG6: return context.getString(R.string.strDG6);
            case DFT_PASSPORT_DG7:
            case DFT_ID_DG7:
            case DFT_DL_DG7: return context.getString(R.string.strDG7);
            case DFT_PASSPORT_DG8:
            case DFT_ID_DG8:
            case DFT_DL_DG8: return context.getString(R.string.strDG8);
            case DFT_PASSPORT_DG9:
            case DFT_ID_DG9:
            case DFT_DL_DG9: return context.getString(R.string.strDG9);
            case DFT_PASSPORT_DG10:
            case DFT_ID_DG10:
            case DFT_DL_DG10: return context.getString(R.string.strDG10);
            case DFT_PASSPORT_DG11:
            case DFT_ID_DG11:
            case DFT_DL_DG11: return context.getString(R.string.strDG11);
            case DFT_PASSPORT_DG12:
            case DFT_ID_DG12:
            case DFT_DL_DG12: return context.getString(R.string.strDG12);
            case DFT_PASSPORT_DG13:
            case DFT_ID_DG13:
            case DFT_DL_DG13: return context.getString(R.string.strDG13);
            case DFT_PASSPORT_DG14:
            case DFT_ID_DG14:
            case DFT_DL_DG14: return context.getString(R.string.strDG14);
            // Licence groups stop at DG14, so from here on only passport and ID codes are listed;
            // DFT_DL_SOD (165) has its own case below.
            case DFT_PASSPORT_DG15:
            case DFT_ID_DG15: return context.getString(R.string.strDG15);
            case DFT_PASSPORT_DG16:
            case DFT_ID_DG16: return context.getString(R.string.strDG16);
            case DFT_PASSPORT_DG17:
            case DFT_ID_DG17: return context.getString(R.string.strDG17);
            case DFT_PASSPORT_DG18:
            case DFT_ID_DG18: return context.getString(R.string.strDG18);
            case DFT_PASSPORT_DG19:
            case DFT_ID_DG19: return context.getString(R.string.strDG19);
            case DFT_PASSPORT_DG20:
            case DFT_ID_DG20: return context.getString(R.string.strDG20);
            case DFT_ID_DG21: return context.getString(R.string.strDG21);
            // COM and SOD are shared by passport and licence; no ID card COM or SOD code is
            // defined.
            case DFT_PASSPORT_COM:
            case DFT_DL_COM: return context.getString(R.string.strEFCOM);
            case DFT_PASSPORT_SOD:
            case DFT_DL_SOD: return context.getString(R.string.strEFSOD);
            case DFT_MIFARE_DATA: return context.getString(R.string.strMifareData);
            case DFT_MIFARE_VALIDITY: return context.getString(R.string.strMifareValidity);
            case DFT_PACE_CARDACCESS: return context.getString(R.string.strEFCardAccess);
            case DFT_PACE_CARDSECURITY: return context.getString(R.string.strEFCardSecurity);
            case DFT_PACE_CHIPSECURITY: return context.getString(R.string.strEFChipSecurity);
            case DFT_CERTIFICATE: return context.getString(R.string.strDFTCertificate);
            case DFT_APP_DIRECTORY: return context.getString(R.string.strDFTAppDirectory);
        }
        // Unlisted codes give an empty string rather than the number, unlike eRPRM_Lights.
        return "";
    }

}
