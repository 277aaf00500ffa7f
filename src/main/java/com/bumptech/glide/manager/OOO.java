package com.bumptech.glide.manager;

class OOO implements JJJJJJJJJJJJJJJJJJJJJJJJJJJ {
  @Override
  public void XXXBXBXBXBBXBBBXXB(SBSBSBSBSBBBBBBBBBBBBBBBBS listener) {
    listener.XBXBXBXBXBBXBXBXBXBB();
  }
}
