package com.galravex.rtc.listener

/**
 * 服务器主动通知监听
 */
interface RTCRoomListener
