package com.lorvoria.editlive.util.view;

public class ViewUtils
{
}
