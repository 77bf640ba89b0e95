package com.ralnevio.documentreader.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes are grouped by hundreds: 100s for RFID exchange, 200 for the UV torch, 300 for sending
 * data.
 */
public class eRequestCommand {

    /**
     * SOURCE retention drops the annotation at compile time, so it is not visible at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestCommand {}

    /**
    * @brief Used to send data to ISO14443 reader
    */
    public static final int eReqCmd_RFid_SendData = 100;

    /**
    * @brief Notifies whether a card has been presented to the reader
    */
    public static final int eReqCmd_RFid_Notify = 101;
    
    /**
    * @brief Requests all information required for passing the reading scenario
    */
    public static final int eReqCmd_RFid_GetDataForScenario = 102;

    /**
    * @brief Transmits received data from core
    */
    public static final int eReqCmd_InternetSend = 300;
    
    /**
    * @brief Used for request photo of the document taken in UV torch light
    * @return ByteBuffer photo data
    */
    public static final int eReqCmd_Torch_GetUVFoto = 200;

}
