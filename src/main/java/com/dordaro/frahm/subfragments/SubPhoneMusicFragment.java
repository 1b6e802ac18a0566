package com.dordaro.frahm.subfragments;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import com.dordaro.frahm.BaseContainerFragment;
public class SubPhoneMusicFragment extends BaseContainerFragment { }
