package unnamed;

public final class Attribution {
	public static final String copyrightYear;
	public static final String mapProviders;
	public static final String copyrightNotice;
	public static final String vendorLabel;
	public static final String legend;
	public static final String imageryProviders;
	public static final String emptyNotice;

	static {

		copyrightYear = "\u00a92008";
		// The long comma-separated list is used unless App.isChinaEdition() returns true, in which
		// case a single provider replaces it. legend embeds whichever value is chosen here.
		mapProviders = !App.isChinaEdition() ? "AND, Basarsoft, Europa Technologies, "
				+ "Geocentre Consulting, Kingway, LeadDog Consulting, "
				+ "Mapabc.com, MapData Sciences Pty Ltd, MapData Sciences Pty "
				+ "Ltd, PSMA, MapIT, MapLink/Tele Atlas, NFGIS, PPWK, Sanborn, "
				+ "Tele Atlas, ZENRIN" : "Mapabc.com";
		
		copyrightNotice = new StringBuffer().append(copyrightYear).append(
				" Google Inc.").toString();
		vendorLabel = App.getString(2);
		legend = TextUtil.formatWith2(App.getString(3), copyrightYear,
				mapProviders);
		imageryProviders = TextUtil
				.formatWith2(
								App.getString(6),
								copyrightYear,
								"Aerodata International Surveys, AeroWest, Ajuntament de Val\u00e8ncia, Instituto Cartogr\u00e1fico Valenciano, AMBAG, \u00c0rea de Cartografia del Govern d`Andorra, Arkansas GIS, Auckland International Airport Ltd, Bergen kommune, Bluesky, British Antarctic Survey, Chula Vista, City of Bellevue, City of Davis, City of Glendale, City of Thousand Oaks, Cnes/Spot Image, COWI A/S, DDO, Desdelaire/elevation ENG, Digital Earth Technology, DigitalGlobe, District of Lillooet, D\u00fctschler & Naegeli / Perrinjaquet AG, First Base Solutions, GeoContent, Geozen, Google Earth Blog, GRAFCAN, Horizons Regional Consortium, Houston-Galveston Area Council, IMTCAN, IndianaMap Framework Data, Infoterra Ltd & Bluesky, Institut Cartogr\u00e0fic de Catalunya, Instituto de Cartograf\u00eda de Andaluc\u00eda, Island County, Jackson County GIS, Josephine County GIS, Kanton Solothurn, Landeshauptstadt Stuttgart, Maine GeoLibrary, MassGIS, Commonwealth of Massachusetts EOEA, MDA EarthSat, Metro, Portland Oregon, Municipality of Ume\u00e5, Nanaimo, NASA, New Hanover County, NC, New York GIS, OLIG, Orbis Inc, PA Department of Conservation and Natural Resources-PAMAP/USGS, Parksville, Province of British Columbia, RDCO, RIGIS, Sanborn, Scankort, Sinclair Knight Merz, SRHT, Stadt Karlsruhe VLW, State of Arkansas, State of Oregon, TerraMetrics, Thames-Coromandel District Council, The City of Penticton, The Florida Department of Environmental Protection, The GeoInformation Group, The GeoInformation Group | InterAtlas, Tiroler Landesregierung, Town of Portola Valley, USGS, NSF, NASA, and BAS, Wellington City Council, WMU, York County Government, SC");
		// Resource 7 is passed to TextUtil.formatWith1 with a single empty-string argument.
		emptyNotice = TextUtil.formatWith1(App.getString(7), "");
	}
}
