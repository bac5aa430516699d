/*
 * Mutable row and column pair used as MatrixFocusManager array indexes.
 */
package com.selnolix.mediaSharePlayer.common;

class MatrixPos {
	
	public int row = 0;
	public int col = 0;
	
	public MatrixPos(){
		
	}
	
	public MatrixPos(int row,int col){
		this.row = row;
		this.col = col;
	}

}
