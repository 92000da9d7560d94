package com.lorvoria.editlive.java2.http.client.sun;

// Signals a failure while processing a request.
public class ProcessException extends Exception {}
