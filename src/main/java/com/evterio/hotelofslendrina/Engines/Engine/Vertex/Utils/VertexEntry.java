/*
 * Pairs a file string with a Vertex and matches by exact string equality. compareFile throws if
 * the entry was built with a null file.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class VertexEntry {
	
	
	private String file;
	private Vertex vertex;
	
	public VertexEntry (String file, Vertex vertex){
		this.file = file;
		this.vertex = vertex;
	}
	
	public String getFile(){
		return file;
	}
	
	public Vertex getVertex(){
		return vertex;
	}
	
	public boolean compareFile (String file){
		return (this.file.equals(file));
	}
}
