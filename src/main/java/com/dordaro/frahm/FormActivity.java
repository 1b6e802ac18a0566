package com.dordaro.frahm;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
public class FormActivity extends BaseActivity { }
