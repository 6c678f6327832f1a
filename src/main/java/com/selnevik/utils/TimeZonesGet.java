/*
 * Builds a fixed table of time zones, each pairing a Region/City identifier with a shorter display
 * name, and hands callers the display names sorted by the comparator field. getTimeZone clears the
 * shared list field, refills it with the same hard-coded entries, sorts it in place and copies out
 * only the names. getTimeZoneID then scans that same sorted list to turn a chosen name back into
 * its full identifier. Because getTimeZoneID reads only what getTimeZone left behind, getTimeZone
 * must run first on the same instance, or every lookup returns null.
 */
package com.selnevik.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds no static state: each instance owns its own list and comparator, so a lookup only sees
 * entries loaded by a getTimeZone call on that same object. Constructing an instance creates only
 * an empty list and the comparator; the table is filled on the first getTimeZone call.
 */
public class TimeZonesGet {
	/**
	 * Filled only by getTimeZone, which clears it first. Each call rebuilds the whole table, so
	 * every entry appears once, both in this list and in the returned names.
	 */
	private List<TimeZoneBean> list = new ArrayList<TimeZoneBean>();

	/***
	 * 返回按名称排序的时区名称列表
	 * 
	 * @return 时区名称列表
	 */
	public List<String> getTimeZone() {
		// Clearing first makes the method repeatable. Without it, a second call would append every
		// entry again after the first set, and the returned list would hold each name twice.
		// getTimeZoneID would still give the right answer only because each duplicate carries the
		// same identifier.
		list.clear();
		// Entries are added grouped by the region in the ID, but this insertion order never
		// reaches the caller, since the sort below reorders by display name alone. The display
		// name is the identifier with its leading region and slash dropped, e.g. Africa/Abidjan
		// becomes Abidjan.
		list.add(new TimeZoneBean("Africa/Abidjan", "Abidjan"));
		list.add(new TimeZoneBean("Africa/Accra", "Accra"));
		list.add(new TimeZoneBean("Africa/Addis_Ababa", "Addis_Ababa"));
		list.add(new TimeZoneBean("Africa/Algiers", "Algiers"));
		list.add(new TimeZoneBean("Africa/Asmara", "Asmara"));
		list.add(new TimeZoneBean("Africa/Bamako", "Bamako"));
		list.add(new TimeZoneBean("Africa/Bangui", "Bangui"));
		list.add(new TimeZoneBean("Africa/Banjul", "Banjul"));
		list.add(new TimeZoneBean("Africa/Bissau", "Bissau"));
		list.add(new TimeZoneBean("Africa/Blantyre", "Blantyre"));
		list.add(new TimeZoneBean("Africa/Brazzaville", "Brazzaville"));
		list.add(new TimeZoneBean("Africa/Bujumbura", "Bujumbura"));
		list.add(new TimeZoneBean("Africa/Cairo", "Cairo"));
		list.add(new TimeZoneBean("Africa/Casablanca", "Casablanca"));
		list.add(new TimeZoneBean("Africa/Ceuta", "Ceuta"));
		list.add(new TimeZoneBean("Africa/Conakry", "Conakry"));
		list.add(new TimeZoneBean("Africa/Dakar", "Dakar"));
		list.add(new TimeZoneBean("Africa/Dar_es_Salaam", "Dar_es_Salaam"));
		list.add(new TimeZoneBean("Africa/Djibouti", "Djibouti"));
		list.add(new TimeZoneBean("Africa/Douala", "Douala"));
		list.add(new TimeZoneBean("Africa/El_Aaiun", "El_Aaiun"));
		list.add(new TimeZoneBean("Africa/Freetown", "Freetown"));
		list.add(new TimeZoneBean("Africa/Gaborone", "Gaborone"));
		list.add(new TimeZoneBean("Africa/Harare", "Harare"));
		list.add(new TimeZoneBean("Africa/Johannesburg", "Johannesburg"));
		list.add(new TimeZoneBean("Africa/Juba", "Juba"));
		list.add(new TimeZoneBean("Africa/Kampala", "Kampala"));
		list.add(new TimeZoneBean("Africa/Khartoum", "Khartoum"));
		list.add(new TimeZoneBean("Africa/Kigali", "Kigali"));
		list.add(new TimeZoneBean("Africa/Kinshasa", "Kinshasa"));
		list.add(new TimeZoneBean("Africa/Lagos", "Lagos"));
		list.add(new TimeZoneBean("Africa/Libreville", "Libreville"));
		list.add(new TimeZoneBean("Africa/Lome", "Lome"));
		list.add(new TimeZoneBean("Africa/Luanda", "Luanda"));
		list.add(new TimeZoneBean("Africa/Lubumbashi", "Lubumbashi"));
		list.add(new TimeZoneBean("Africa/Lusaka", "Lusaka"));
		list.add(new TimeZoneBean("Africa/Malabo", "Malabo"));
		list.add(new TimeZoneBean("Africa/Maputo", "Maputo"));
		list.add(new TimeZoneBean("Africa/Maseru", "Maseru"));
		list.add(new TimeZoneBean("Africa/Mbabane", "Mbabane"));
		list.add(new TimeZoneBean("Africa/Mogadishu", "Mogadishu"));
		list.add(new TimeZoneBean("Africa/Monrovia", "Monrovia"));
		list.add(new TimeZoneBean("Africa/Nairobi", "Nairobi"));
		list.add(new TimeZoneBean("Africa/Ndjamena", "Ndjamena"));
		list.add(new TimeZoneBean("Africa/Niamey", "Niamey"));
		list.add(new TimeZoneBean("Africa/Nouakchott", "Nouakchott"));
		list.add(new TimeZoneBean("Africa/Ouagadougou", "Ouagadougou"));
		list.add(new TimeZoneBean("Africa/Porto-Novo", "Porto-Novo"));
		list.add(new TimeZoneBean("Africa/Sao_Tome", "Sao_Tome"));
		list.add(new TimeZoneBean("Africa/Tripoli", "Tripoli"));
		list.add(new TimeZoneBean("Africa/Tunis", "Tunis"));
		list.add(new TimeZoneBean("Africa/Windhoek", "Windhoek"));

		// Sorting by display name mixes the regions together. Adak lands after Abidjan and Accra
		// from Africa and before Adelaide (Australia) and Aden (Asia). The three share 'Ad', so
		// 'a' < 'e' at the third character puts Adak first, and 'l' < 'n' at the fourth puts
		// Adelaide before Aden.
		list.add(new TimeZoneBean("America/Adak", "Adak"));
		list.add(new TimeZoneBean("America/Anchorage", "Anchorage"));
		list.add(new TimeZoneBean("America/Anguilla", "Anguilla"));
		list.add(new TimeZoneBean("America/Antigua", "Antigua"));
		list.add(new TimeZoneBean("America/Araguaina", "Araguaina"));
		// This ID has three segments and only the first is removed, so the display name keeps its
		// Argentina/ prefix. In the sort, Argentina/Buenos_Aires precedes Aruba because 'g' < 'u'
		// at the third character.
		list.add(new TimeZoneBean("America/Argentina/Buenos_Aires", "Argentina/Buenos_Aires"));
		list.add(new TimeZoneBean("America/Argentina/Catamarca", "Argentina/Catamarca"));
		list.add(new TimeZoneBean("America/Argentina/Cordoba", "Argentina/Cordoba"));
		list.add(new TimeZoneBean("America/Argentina/Jujuy", "Argentina/Jujuy"));
		list.add(new TimeZoneBean("America/Argentina/La_Rioja", "Argentina/La_Rioja"));
		list.add(new TimeZoneBean("America/Argentina/Mendoza", "Argentina/Mendoza"));
		list.add(new TimeZoneBean("America/Argentina/Rio_Gallegos", "Argentina/Rio_Gallegos"));
		list.add(new TimeZoneBean("America/Argentina/Salta", "Argentina/Salta"));
		list.add(new TimeZoneBean("America/Argentina/San_Juan", "Argentina/San_Juan"));
		list.add(new TimeZoneBean("America/Argentina/San_Luis", "Argentina/San_Luis"));
		list.add(new TimeZoneBean("America/Argentina/Tucuman", "Argentina/Tucuman"));
		list.add(new TimeZoneBean("America/Argentina/Ushuaia", "Argentina/Ushuaia"));
		list.add(new TimeZoneBean("America/Aruba", "Aruba"));
		list.add(new TimeZoneBean("America/Asuncion", "Asuncion"));
		list.add(new TimeZoneBean("America/Atikokan", "Atikokan"));
		list.add(new TimeZoneBean("America/Bahia", "Bahia"));
		list.add(new TimeZoneBean("America/Bahia_Banderas", "Bahia_Banderas"));
		list.add(new TimeZoneBean("America/Barbados", "Barbados"));
		list.add(new TimeZoneBean("America/Belem", "Belem"));
		list.add(new TimeZoneBean("America/Belize", "Belize"));
		list.add(new TimeZoneBean("America/Blanc-Sablon", "Blanc-Sablon"));
		list.add(new TimeZoneBean("America/Boa_Vista", "Boa_Vista"));
		list.add(new TimeZoneBean("America/Bogota", "Bogota"));
		list.add(new TimeZoneBean("America/Boise", "Boise"));
		list.add(new TimeZoneBean("America/Cambridge_Bay", "Cambridge_Bay"));
		list.add(new TimeZoneBean("America/Campo_Grande", "Campo_Grande"));
		list.add(new TimeZoneBean("America/Cancun", "Cancun"));
		list.add(new TimeZoneBean("America/Caracas", "Caracas"));
		list.add(new TimeZoneBean("America/Cayenne", "Cayenne"));
		list.add(new TimeZoneBean("America/Cayman", "Cayman"));
		list.add(new TimeZoneBean("America/Chicago", "Chicago"));
		list.add(new TimeZoneBean("America/Chihuahua", "Chihuahua"));
		list.add(new TimeZoneBean("America/Costa_Rica", "Costa_Rica"));
		list.add(new TimeZoneBean("America/Creston", "Creston"));
		list.add(new TimeZoneBean("America/Cuiaba", "Cuiaba"));
		list.add(new TimeZoneBean("America/Curacao", "Curacao"));
		list.add(new TimeZoneBean("America/Danmarkshavn", "Danmarkshavn"));
		list.add(new TimeZoneBean("America/Dawson", "Dawson"));
		list.add(new TimeZoneBean("America/Dawson_Creek", "Dawson_Creek"));
		list.add(new TimeZoneBean("America/Denver", "Denver"));
		list.add(new TimeZoneBean("America/Detroit", "Detroit"));
		list.add(new TimeZoneBean("America/Dominica", "Dominica"));
		list.add(new TimeZoneBean("America/Edmonton", "Edmonton"));
		list.add(new TimeZoneBean("America/Eirunepe", "Eirunepe"));
		list.add(new TimeZoneBean("America/El_Salvador", "El_Salvador"));
		list.add(new TimeZoneBean("America/Fort_Nelson", "Fort_Nelson"));
		list.add(new TimeZoneBean("America/Fortaleza", "Fortaleza"));
		list.add(new TimeZoneBean("America/Glace_Bay", "Glace_Bay"));
		list.add(new TimeZoneBean("America/Godthab", "Godthab"));
		list.add(new TimeZoneBean("America/Goose_Bay", "Goose_Bay"));
		list.add(new TimeZoneBean("America/Grand_Turk", "Grand_Turk"));
		list.add(new TimeZoneBean("America/Grenada", "Grenada"));
		list.add(new TimeZoneBean("America/Guadeloupe", "Guadeloupe"));
		list.add(new TimeZoneBean("America/Guatemala", "Guatemala"));
		list.add(new TimeZoneBean("America/Guayaquil", "Guayaquil"));
		list.add(new TimeZoneBean("America/Guyana", "Guyana"));
		list.add(new TimeZoneBean("America/Halifax", "Halifax"));
		list.add(new TimeZoneBean("America/Havana", "Havana"));
		list.add(new TimeZoneBean("America/Hermosillo", "Hermosillo"));
		// The eight Indiana entries share the Indiana/ prefix, so after sorting they sit together,
		// ordered by the part after the slash, with Indianapolis first and Winamac last.
		list.add(new TimeZoneBean("America/Indiana/Indianapolis", "Indiana/Indianapolis"));
		list.add(new TimeZoneBean("America/Indiana/Knox", "Indiana/Knox"));
		list.add(new TimeZoneBean("America/Indiana/Marengo", "Indiana/Marengo"));
		list.add(new TimeZoneBean("America/Indiana/Petersburg", "Indiana/Petersburg"));
		list.add(new TimeZoneBean("America/Indiana/Tell_City", "Indiana/Tell_City"));
		list.add(new TimeZoneBean("America/Indiana/Vevay", "Indiana/Vevay"));
		list.add(new TimeZoneBean("America/Indiana/Vincennes", "Indiana/Vincennes"));
		list.add(new TimeZoneBean("America/Indiana/Winamac", "Indiana/Winamac"));
		list.add(new TimeZoneBean("America/Inuvik", "Inuvik"));
		list.add(new TimeZoneBean("America/Iqaluit", "Iqaluit"));
		list.add(new TimeZoneBean("America/Jamaica", "Jamaica"));
		list.add(new TimeZoneBean("America/Juneau", "Juneau"));
		list.add(new TimeZoneBean("America/Kentucky/Louisville", "Kentucky/Louisville"));
		list.add(new TimeZoneBean("America/Kentucky/Monticello", "Kentucky/Monticello"));
		list.add(new TimeZoneBean("America/Kralendijk", "Kralendijk"));
		list.add(new TimeZoneBean("America/La_Paz", "La_Paz"));
		list.add(new TimeZoneBean("America/Lima", "Lima"));
		list.add(new TimeZoneBean("America/Los_Angeles", "Los_Angeles"));
		list.add(new TimeZoneBean("America/Lower_Princes", "Lower_Princes"));
		list.add(new TimeZoneBean("America/Maceio", "Maceio"));
		list.add(new TimeZoneBean("America/Managua", "Managua"));
		list.add(new TimeZoneBean("America/Manaus", "Manaus"));
		list.add(new TimeZoneBean("America/Marigot", "Marigot"));
		list.add(new TimeZoneBean("America/Martinique", "Martinique"));
		list.add(new TimeZoneBean("America/Matamoros", "Matamoros"));
		list.add(new TimeZoneBean("America/Mazatlan", "Mazatlan"));
		list.add(new TimeZoneBean("America/Menominee", "Menominee"));
		list.add(new TimeZoneBean("America/Merida", "Merida"));
		list.add(new TimeZoneBean("America/Metlakatla", "Metlakatla"));
		list.add(new TimeZoneBean("America/Mexico_City", "Mexico_City"));
		list.add(new TimeZoneBean("America/Miquelon", "Miquelon"));
		list.add(new TimeZoneBean("America/Moncton", "Moncton"));
		list.add(new TimeZoneBean("America/Monterrey", "Monterrey"));
		list.add(new TimeZoneBean("America/Montevideo", "Montevideo"));
		list.add(new TimeZoneBean("America/Montreal", "Montreal"));
		list.add(new TimeZoneBean("America/Montserrat", "Montserrat"));
		list.add(new TimeZoneBean("America/Nassau", "Nassau"));
		list.add(new TimeZoneBean("America/New_York", "New_York"));
		list.add(new TimeZoneBean("America/Nipigon", "Nipigon"));
		list.add(new TimeZoneBean("America/Nome", "Nome"));
		list.add(new TimeZoneBean("America/Noronha", "Noronha"));
		list.add(new TimeZoneBean("America/North_Dakota/Beulah", "North_Dakota/Beulah"));
		list.add(new TimeZoneBean("America/North_Dakota/Center", "North_Dakota/Center"));
		list.add(new TimeZoneBean("America/North_Dakota/New_Salem", "North_Dakota/New_Salem"));
		list.add(new TimeZoneBean("America/Ojinaga", "Ojinaga"));
		list.add(new TimeZoneBean("America/Panama", "Panama"));
		list.add(new TimeZoneBean("America/Pangnirtung", "Pangnirtung"));
		list.add(new TimeZoneBean("America/Paramaribo", "Paramaribo"));
		list.add(new TimeZoneBean("America/Phoenix", "Phoenix"));
		// Names that differ only in punctuation sort by character code: '-' (0x2D) is below '_'
		// (0x5F), which is below the lowercase letters. The result runs Port-au-Prince,
		// Port_Moresby, Port_of_Spain, Porto-Novo, Porto_Velho, with Port_Moresby before
		// Port_of_Spain because 'M' (0x4D) is below 'o'.
		list.add(new TimeZoneBean("America/Port-au-Prince", "Port-au-Prince"));
		list.add(new TimeZoneBean("America/Port_of_Spain", "Port_of_Spain"));
		list.add(new TimeZoneBean("America/Porto_Velho", "Porto_Velho"));
		list.add(new TimeZoneBean("America/Puerto_Rico", "Puerto_Rico"));
		list.add(new TimeZoneBean("America/Rainy_River", "Rainy_River"));
		list.add(new TimeZoneBean("America/Rankin_Inlet", "Rankin_Inlet"));
		list.add(new TimeZoneBean("America/Recife", "Recife"));
		list.add(new TimeZoneBean("America/Regina", "Regina"));
		list.add(new TimeZoneBean("America/Resolute", "Resolute"));
		list.add(new TimeZoneBean("America/Rio_Branco", "Rio_Branco"));
		list.add(new TimeZoneBean("America/Santa_Isabel", "Santa_Isabel"));
		list.add(new TimeZoneBean("America/Santarem", "Santarem"));
		list.add(new TimeZoneBean("America/Santiago", "Santiago"));
		list.add(new TimeZoneBean("America/Santo_Domingo", "Santo_Domingo"));
		list.add(new TimeZoneBean("America/Sao_Paulo", "Sao_Paulo"));
		list.add(new TimeZoneBean("America/Scoresbysund", "Scoresbysund"));
		list.add(new TimeZoneBean("America/Shiprock", "Shiprock"));
		list.add(new TimeZoneBean("America/Sitka", "Sitka"));
		list.add(new TimeZoneBean("America/St_Barthelemy", "St_Barthelemy"));
		list.add(new TimeZoneBean("America/St_Johns", "St_Johns"));
		list.add(new TimeZoneBean("America/St_Kitts", "St_Kitts"));
		list.add(new TimeZoneBean("America/St_Lucia", "St_Lucia"));
		list.add(new TimeZoneBean("America/St_Thomas", "St_Thomas"));
		list.add(new TimeZoneBean("America/St_Vincent", "St_Vincent"));
		list.add(new TimeZoneBean("America/Swift_Current", "Swift_Current"));
		list.add(new TimeZoneBean("America/Tegucigalpa", "Tegucigalpa"));
		list.add(new TimeZoneBean("America/Thule", "Thule"));
		list.add(new TimeZoneBean("America/Thunder_Bay", "Thunder_Bay"));
		list.add(new TimeZoneBean("America/Tijuana", "Tijuana"));
		list.add(new TimeZoneBean("America/Toronto", "Toronto"));
		list.add(new TimeZoneBean("America/Tortola", "Tortola"));
		list.add(new TimeZoneBean("America/Vancouver", "Vancouver"));
		list.add(new TimeZoneBean("America/Whitehorse", "Whitehorse"));
		list.add(new TimeZoneBean("America/Winnipeg", "Winnipeg"));
		list.add(new TimeZoneBean("America/Yakutat", "Yakutat"));
		list.add(new TimeZoneBean("America/Yellowknife", "Yellowknife"));

		
		// Antarctica names are just the station part, so they spread through the sorted output
		// rather than forming a block. McMurdo, for example, sorts after Mazatlan and Mbabane
		// because its second character 'c' follows both 'a' and 'b'.
		list.add(new TimeZoneBean("Antarctica/Casey", "Casey"));
		list.add(new TimeZoneBean("Antarctica/Davis", "Davis"));
		// The comparison runs character by character, so DumontDUrville sorts after Dublin because
		// 'm' is above 'b' at the third character.
		list.add(new TimeZoneBean("Antarctica/DumontDUrville", "DumontDUrville"));
		list.add(new TimeZoneBean("Antarctica/Macquarie", "Macquarie"));
		list.add(new TimeZoneBean("Antarctica/Mawson", "Mawson"));
		list.add(new TimeZoneBean("Antarctica/McMurdo", "McMurdo"));
		list.add(new TimeZoneBean("Antarctica/Palmer", "Palmer"));
		list.add(new TimeZoneBean("Antarctica/Rothera", "Rothera"));
		list.add(new TimeZoneBean("Antarctica/South_Pole", "South_Pole"));
		list.add(new TimeZoneBean("Antarctica/Syowa", "Syowa"));
		list.add(new TimeZoneBean("Antarctica/Troll", "Troll"));
		list.add(new TimeZoneBean("Antarctica/Vostok", "Vostok"));

		// The single Arctic entry, Longyearbyen, falls between London and Lord_Howe once sorted.
		// At the fourth character 'd' < 'g' puts London first, and at the third 'n' < 'r' puts
		// Longyearbyen before Lord_Howe.
		list.add(new TimeZoneBean("Arctic/Longyearbyen", "Longyearbyen"));

		list.add(new TimeZoneBean("Asia/Aden", "Aden"));
		list.add(new TimeZoneBean("Asia/Almaty", "Almaty"));
		list.add(new TimeZoneBean("Asia/Amman", "Amman"));
		list.add(new TimeZoneBean("Asia/Anadyr", "Anadyr"));
		list.add(new TimeZoneBean("Asia/Aqtau", "Aqtau"));
		list.add(new TimeZoneBean("Asia/Aqtobe", "Aqtobe"));
		list.add(new TimeZoneBean("Asia/Ashgabat", "Ashgabat"));
		list.add(new TimeZoneBean("Asia/Baghdad", "Baghdad"));
		list.add(new TimeZoneBean("Asia/Bahrain", "Bahrain"));
		list.add(new TimeZoneBean("Asia/Baku", "Baku"));
		list.add(new TimeZoneBean("Asia/Bangkok", "Bangkok"));
		list.add(new TimeZoneBean("Asia/Barnaul", "Barnaul"));
		list.add(new TimeZoneBean("Asia/Beirut", "Beirut"));
		list.add(new TimeZoneBean("Asia/Bishkek", "Bishkek"));
		list.add(new TimeZoneBean("Asia/Brunei", "Brunei"));
		list.add(new TimeZoneBean("Asia/Chita", "Chita"));
		list.add(new TimeZoneBean("Asia/Choibalsan", "Choibalsan"));
		list.add(new TimeZoneBean("Asia/Chongqing", "Chongqing"));
		list.add(new TimeZoneBean("Asia/Colombo", "Colombo"));
		list.add(new TimeZoneBean("Asia/Damascus", "Damascus"));
		list.add(new TimeZoneBean("Asia/Dhaka", "Dhaka"));
		list.add(new TimeZoneBean("Asia/Dili", "Dili"));
		list.add(new TimeZoneBean("Asia/Dubai", "Dubai"));
		list.add(new TimeZoneBean("Asia/Dushanbe", "Dushanbe"));
		list.add(new TimeZoneBean("Asia/Gaza", "Gaza"));
		list.add(new TimeZoneBean("Asia/Harbin", "Harbin"));
		list.add(new TimeZoneBean("Asia/Hebron", "Hebron"));
		list.add(new TimeZoneBean("Asia/Ho_Chi_Minh", "Ho_Chi_Minh"));
		list.add(new TimeZoneBean("Asia/Hong_Kong", "Hong_Kong"));
		list.add(new TimeZoneBean("Asia/Hovd", "Hovd"));
		list.add(new TimeZoneBean("Asia/Irkutsk", "Irkutsk"));
		list.add(new TimeZoneBean("Asia/Jakarta", "Jakarta"));
		list.add(new TimeZoneBean("Asia/Jayapura", "Jayapura"));
		list.add(new TimeZoneBean("Asia/Jerusalem", "Jerusalem"));
		list.add(new TimeZoneBean("Asia/Kabul", "Kabul"));
		list.add(new TimeZoneBean("Asia/Kamchatka", "Kamchatka"));
		list.add(new TimeZoneBean("Asia/Karachi", "Karachi"));
		list.add(new TimeZoneBean("Asia/Kashgar", "Kashgar"));
		// Kathmandu and Katmandu are added as two entries with distinct names and identifiers, so
		// both names reach the caller and each maps back to its own ID. Sorted, Kathmandu comes
		// first because 'h' < 'm' at the fourth character.
		list.add(new TimeZoneBean("Asia/Kathmandu", "Kathmandu"));
		list.add(new TimeZoneBean("Asia/Katmandu", "Katmandu"));
		list.add(new TimeZoneBean("Asia/Khandyga", "Khandyga"));
		list.add(new TimeZoneBean("Asia/Kolkata", "Kolkata"));
		list.add(new TimeZoneBean("Asia/Krasnoyarsk", "Krasnoyarsk"));
		list.add(new TimeZoneBean("Asia/Kuala_Lumpur", "Kuala_Lumpur"));
		list.add(new TimeZoneBean("Asia/Kuching", "Kuching"));
		list.add(new TimeZoneBean("Asia/Kuwait", "Kuwait"));
		list.add(new TimeZoneBean("Asia/Macau", "Macau"));
		list.add(new TimeZoneBean("Asia/Magadan", "Magadan"));
		list.add(new TimeZoneBean("Asia/Makassar", "Makassar"));
		list.add(new TimeZoneBean("Asia/Manila", "Manila"));
		list.add(new TimeZoneBean("Asia/Muscat", "Muscat"));
		list.add(new TimeZoneBean("Asia/Nicosia", "Nicosia"));
		list.add(new TimeZoneBean("Asia/Novokuznetsk", "Novokuznetsk"));
		list.add(new TimeZoneBean("Asia/Novosibirsk", "Novosibirsk"));
		list.add(new TimeZoneBean("Asia/Omsk", "Omsk"));
		list.add(new TimeZoneBean("Asia/Oral", "Oral"));
		list.add(new TimeZoneBean("Asia/Phnom_Penh", "Phnom_Penh"));
		list.add(new TimeZoneBean("Asia/Pontianak", "Pontianak"));
		list.add(new TimeZoneBean("Asia/Pyongyang", "Pyongyang"));
		list.add(new TimeZoneBean("Asia/Qatar", "Qatar"));
		list.add(new TimeZoneBean("Asia/Qyzylorda", "Qyzylorda"));
		list.add(new TimeZoneBean("Asia/Rangoon", "Rangoon"));
		list.add(new TimeZoneBean("Asia/Riyadh", "Riyadh"));
		list.add(new TimeZoneBean("Asia/Sakhalin", "Sakhalin"));
		list.add(new TimeZoneBean("Asia/Samarkand", "Samarkand"));
		list.add(new TimeZoneBean("Asia/Seoul", "Seoul"));
		list.add(new TimeZoneBean("Asia/Shanghai", "Shanghai"));
		list.add(new TimeZoneBean("Asia/Singapore", "Singapore"));
		list.add(new TimeZoneBean("Asia/Srednekolymsk", "Srednekolymsk"));
		list.add(new TimeZoneBean("Asia/Taipei", "Taipei"));
		list.add(new TimeZoneBean("Asia/Tashkent", "Tashkent"));
		list.add(new TimeZoneBean("Asia/Tbilisi", "Tbilisi"));
		list.add(new TimeZoneBean("Asia/Tehran", "Tehran"));
		list.add(new TimeZoneBean("Asia/Thimphu", "Thimphu"));
		list.add(new TimeZoneBean("Asia/Tokyo", "Tokyo"));
		list.add(new TimeZoneBean("Asia/Tomsk", "Tomsk"));
		list.add(new TimeZoneBean("Asia/Ulaanbaatar", "Ulaanbaatar"));
		list.add(new TimeZoneBean("Asia/Urumqi", "Urumqi"));
		list.add(new TimeZoneBean("Asia/Ust-Nera", "Ust-Nera"));
		list.add(new TimeZoneBean("Asia/Vientiane", "Vientiane"));
		list.add(new TimeZoneBean("Asia/Vladivostok", "Vladivostok"));
		list.add(new TimeZoneBean("Asia/Yakutsk", "Yakutsk"));
		list.add(new TimeZoneBean("Asia/Yekaterinburg", "Yekaterinburg"));
		list.add(new TimeZoneBean("Asia/Yerevan", "Yerevan"));

		list.add(new TimeZoneBean("Atlantic/Azores", "Azores"));
		list.add(new TimeZoneBean("Atlantic/Bermuda", "Bermuda"));
		list.add(new TimeZoneBean("Atlantic/Canary", "Canary"));
		list.add(new TimeZoneBean("Atlantic/Cape_Verde", "Cape_Verde"));
		list.add(new TimeZoneBean("Atlantic/Faroe", "Faroe"));
		list.add(new TimeZoneBean("Atlantic/Madeira", "Madeira"));
		list.add(new TimeZoneBean("Atlantic/Reykjavik", "Reykjavik"));
		list.add(new TimeZoneBean("Atlantic/South_Georgia", "South_Georgia"));
		// St_Helena and the America St_ names sort together, with the letter after the underscore
		// deciding: St_Barthelemy, St_Helena, St_Johns, St_Kitts, St_Lucia, St_Thomas, St_Vincent.
		// All of them precede Stanley, since '_' (0x5F) is below 'a' (0x61).
		list.add(new TimeZoneBean("Atlantic/St_Helena", "St_Helena"));
		list.add(new TimeZoneBean("Atlantic/Stanley", "Stanley"));

		list.add(new TimeZoneBean("Australia/Adelaide", "Adelaide"));
		list.add(new TimeZoneBean("Australia/Brisbane", "Brisbane"));
		list.add(new TimeZoneBean("Australia/Broken_Hill", "Broken_Hill"));
		list.add(new TimeZoneBean("Australia/Currie", "Currie"));
		list.add(new TimeZoneBean("Australia/Darwin", "Darwin"));
		list.add(new TimeZoneBean("Australia/Eucla", "Eucla"));
		list.add(new TimeZoneBean("Australia/Hobart", "Hobart"));
		list.add(new TimeZoneBean("Australia/Lindeman", "Lindeman"));
		list.add(new TimeZoneBean("Australia/Lord_Howe", "Lord_Howe"));
		list.add(new TimeZoneBean("Australia/Melbourne", "Melbourne"));
		list.add(new TimeZoneBean("Australia/Perth", "Perth"));
		list.add(new TimeZoneBean("Australia/Sydney", "Sydney"));

		// Zurich from this block ends the sorted output, because no name added anywhere in the
		// method starts with a letter after 'Z' or with a lowercase letter.
		list.add(new TimeZoneBean("Europe/Amsterdam", "Amsterdam"));
		list.add(new TimeZoneBean("Europe/Andorra", "Andorra"));
		list.add(new TimeZoneBean("Europe/Astrakhan", "Astrakhan"));
		list.add(new TimeZoneBean("Europe/Athens", "Athens"));
		list.add(new TimeZoneBean("Europe/Belgrade", "Belgrade"));
		list.add(new TimeZoneBean("Europe/Berlin", "Berlin"));
		list.add(new TimeZoneBean("Europe/Bratislava", "Bratislava"));
		list.add(new TimeZoneBean("Europe/Brussels", "Brussels"));
		list.add(new TimeZoneBean("Europe/Bucharest", "Bucharest"));
		list.add(new TimeZoneBean("Europe/Budapest", "Budapest"));
		list.add(new TimeZoneBean("Europe/Busingen", "Busingen"));
		list.add(new TimeZoneBean("Europe/Chisinau", "Chisinau"));
		list.add(new TimeZoneBean("Europe/Copenhagen", "Copenhagen"));
		list.add(new TimeZoneBean("Europe/Dublin", "Dublin"));
		list.add(new TimeZoneBean("Europe/Gibraltar", "Gibraltar"));
		list.add(new TimeZoneBean("Europe/Guernsey", "Guernsey"));
		list.add(new TimeZoneBean("Europe/Helsinki", "Helsinki"));
		list.add(new TimeZoneBean("Europe/Isle_of_Man", "Isle_of_Man"));
		list.add(new TimeZoneBean("Europe/Istanbul", "Istanbul"));
		list.add(new TimeZoneBean("Europe/Jersey", "Jersey"));
		list.add(new TimeZoneBean("Europe/Kaliningrad", "Kaliningrad"));
		list.add(new TimeZoneBean("Europe/Kiev", "Kiev"));
		list.add(new TimeZoneBean("Europe/Kirov", "Kirov"));
		list.add(new TimeZoneBean("Europe/Lisbon", "Lisbon"));
		list.add(new TimeZoneBean("Europe/Ljubljana", "Ljubljana"));
		list.add(new TimeZoneBean("Europe/London", "London"));
		list.add(new TimeZoneBean("Europe/Luxembourg", "Luxembourg"));
		list.add(new TimeZoneBean("Europe/Madrid", "Madrid"));
		list.add(new TimeZoneBean("Europe/Malta", "Malta"));
		list.add(new TimeZoneBean("Europe/Mariehamn", "Mariehamn"));
		list.add(new TimeZoneBean("Europe/Minsk", "Minsk"));
		list.add(new TimeZoneBean("Europe/Monaco", "Monaco"));
		list.add(new TimeZoneBean("Europe/Moscow", "Moscow"));
		list.add(new TimeZoneBean("Europe/Oslo", "Oslo"));
		list.add(new TimeZoneBean("Europe/Paris", "Paris"));
		list.add(new TimeZoneBean("Europe/Podgorica", "Podgorica"));
		list.add(new TimeZoneBean("Europe/Prague", "Prague"));
		list.add(new TimeZoneBean("Europe/Riga", "Riga"));
		list.add(new TimeZoneBean("Europe/Rome", "Rome"));
		list.add(new TimeZoneBean("Europe/Samara", "Samara"));
		list.add(new TimeZoneBean("Europe/San_Marino", "San_Marino"));
		list.add(new TimeZoneBean("Europe/Sarajevo", "Sarajevo"));
		list.add(new TimeZoneBean("Europe/Simferopol", "Simferopol"));
		list.add(new TimeZoneBean("Europe/Skopje", "Skopje"));
		list.add(new TimeZoneBean("Europe/Sofia", "Sofia"));
		list.add(new TimeZoneBean("Europe/Stockholm", "Stockholm"));
		list.add(new TimeZoneBean("Europe/Tallinn", "Tallinn"));
		list.add(new TimeZoneBean("Europe/Tirane", "Tirane"));
		list.add(new TimeZoneBean("Europe/Ulyanovsk", "Ulyanovsk"));
		list.add(new TimeZoneBean("Europe/Uzhgorod", "Uzhgorod"));
		list.add(new TimeZoneBean("Europe/Vaduz", "Vaduz"));
		list.add(new TimeZoneBean("Europe/Vatican", "Vatican"));
		list.add(new TimeZoneBean("Europe/Vienna", "Vienna"));
		list.add(new TimeZoneBean("Europe/Vilnius", "Vilnius"));
		list.add(new TimeZoneBean("Europe/Volgograd", "Volgograd"));
		list.add(new TimeZoneBean("Europe/Warsaw", "Warsaw"));
		list.add(new TimeZoneBean("Europe/Zagreb", "Zagreb"));
		list.add(new TimeZoneBean("Europe/Zaporozhye", "Zaporozhye"));
		list.add(new TimeZoneBean("Europe/Zurich", "Zurich"));

        
		// The first constructor argument is what getTimeZoneID returns, so selecting the name
		// Reunion hands back Indian/Reunion, region prefix included.
		list.add(new TimeZoneBean("Indian/Antananarivo", "Antananarivo"));
		list.add(new TimeZoneBean("Indian/Chagos", "Chagos"));
		list.add(new TimeZoneBean("Indian/Christmas", "Christmas"));
		list.add(new TimeZoneBean("Indian/Cocos", "Cocos"));
		list.add(new TimeZoneBean("Indian/Comoro", "Comoro"));
		list.add(new TimeZoneBean("Indian/Kerguelen", "Kerguelen"));
		list.add(new TimeZoneBean("Indian/Mahe", "Mahe"));
		list.add(new TimeZoneBean("Indian/Maldives", "Maldives"));
		list.add(new TimeZoneBean("Indian/Mauritius", "Mauritius"));
		list.add(new TimeZoneBean("Indian/Mayotte", "Mayotte"));
		list.add(new TimeZoneBean("Indian/Reunion", "Reunion"));

		// The Pacific block is added last but is scattered by the sort. Honolulu, for instance,
		// lands after Hong_Kong ('g' < 'o' at the fourth character) and before Hovd ('n' < 'v' at
		// the third).
		list.add(new TimeZoneBean("Pacific/Apia", "Apia"));
		list.add(new TimeZoneBean("Pacific/Auckland", "Auckland"));
		list.add(new TimeZoneBean("Pacific/Bougainville", "Bougainville"));
		list.add(new TimeZoneBean("Pacific/Chatham", "Chatham"));
		list.add(new TimeZoneBean("Pacific/Chuuk", "Chuuk"));
		list.add(new TimeZoneBean("Pacific/Easter", "Easter"));
		list.add(new TimeZoneBean("Pacific/Efate", "Efate"));
		list.add(new TimeZoneBean("Pacific/Enderbury", "Enderbury"));
		list.add(new TimeZoneBean("Pacific/Fakaofo", "Fakaofo"));
		list.add(new TimeZoneBean("Pacific/Fiji", "Fiji"));
		list.add(new TimeZoneBean("Pacific/Funafuti", "Funafuti"));
		list.add(new TimeZoneBean("Pacific/Galapagos", "Galapagos"));
		list.add(new TimeZoneBean("Pacific/Gambier", "Gambier"));
		list.add(new TimeZoneBean("Pacific/Guadalcanal", "Guadalcanal"));
		list.add(new TimeZoneBean("Pacific/Guam", "Guam"));
		list.add(new TimeZoneBean("Pacific/Honolulu", "Honolulu"));
		list.add(new TimeZoneBean("Pacific/Johnston", "Johnston"));
		list.add(new TimeZoneBean("Pacific/Kiritimati", "Kiritimati"));
		list.add(new TimeZoneBean("Pacific/Kosrae", "Kosrae"));
		list.add(new TimeZoneBean("Pacific/Kwajalein", "Kwajalein"));
		list.add(new TimeZoneBean("Pacific/Majuro", "Majuro"));
		list.add(new TimeZoneBean("Pacific/Marquesas", "Marquesas"));
		list.add(new TimeZoneBean("Pacific/Midway", "Midway"));
		list.add(new TimeZoneBean("Pacific/Nauru", "Nauru"));
		list.add(new TimeZoneBean("Pacific/Niue", "Niue"));
		list.add(new TimeZoneBean("Pacific/Norfolk", "Norfolk"));
		list.add(new TimeZoneBean("Pacific/Noumea", "Noumea"));
		list.add(new TimeZoneBean("Pacific/Pago_Pago", "Pago_Pago"));
		list.add(new TimeZoneBean("Pacific/Palau", "Palau"));
		list.add(new TimeZoneBean("Pacific/Pitcairn", "Pitcairn"));
		list.add(new TimeZoneBean("Pacific/Pohnpei", "Pohnpei"));
		// Pohnpei and Ponape are separate entries with their own identifiers, and both appear in
		// the returned list. Pohnpei sorts first because 'h' < 'n' at the third character.
		list.add(new TimeZoneBean("Pacific/Ponape", "Ponape"));
		list.add(new TimeZoneBean("Pacific/Port_Moresby", "Port_Moresby"));
		list.add(new TimeZoneBean("Pacific/Rarotonga", "Rarotonga"));
		list.add(new TimeZoneBean("Pacific/Saipan", "Saipan"));
		list.add(new TimeZoneBean("Pacific/Tahiti", "Tahiti"));
		list.add(new TimeZoneBean("Pacific/Tarawa", "Tarawa"));
		list.add(new TimeZoneBean("Pacific/Tongatapu", "Tongatapu"));
		list.add(new TimeZoneBean("Pacific/Truk", "Truk"));
		list.add(new TimeZoneBean("Pacific/Wake", "Wake"));
		list.add(new TimeZoneBean("Pacific/Wallis", "Wallis"));

		// Collections.sort is a stable merge sort, so entries with equal names would keep their
		// insertion order. String.compareTo orders case-sensitively by UTF-16 code unit rather
		// than by locale, and a shorter prefix precedes its extensions, e.g. Dawson before
		// Dawson_Creek. Sorting the field in place also fixes the order that getTimeZoneID later
		// scans.
		Collections.sort(list, comparator);
		// A fresh list is built on every call, so a caller adding to or removing from the returned
		// names leaves the field, and thus later lookups, unaffected.
		List<String> list1 = new ArrayList<>();
		// Only the display names are copied out; the identifiers stay behind in the field and are
		// reachable solely through getTimeZoneID, which is why the field keeps its contents after
		// this call returns.
		for (TimeZoneBean t : list) {
			list1.add(t.getTimeName());
		}
		// The result has one element per entry added above, and the name at index i belongs to the
		// entry at position i of the sorted field.
		return list1;
	}

	/**
	 * Held as an instance field so getTimeZone can pass it to Collections.sort. It is created when
	 * the object is constructed, before any getTimeZone call can use it.
	 */
	Comparator<TimeZoneBean> comparator = new Comparator<TimeZoneBean>() {
		@Override
		public int compare(TimeZoneBean o1, TimeZoneBean o2) {
			// Returns a negative, zero or positive number as the first name sorts before, equal to
			// or after the second. For Abidjan versus Accra it compares 'b' (0x62) with 'c' (0x63)
			// at index 1 and returns their difference, -1. A null name would make this call throw,
			// but every name set by getTimeZone is a non-null literal.
			return o1.getTimeName().compareTo(o2.getTimeName());
		}
	};

	/**
	 * Maps a display name back to its full identifier by a linear scan of the list filled by the
	 * most recent getTimeZone call. It returns null when that call has not yet happened on this
	 * instance, when the name is not present, or when name is null, since equals(null) is false.
	 */
	public String getTimeZoneID(String name){
		// null is the not-found result the caller must handle; it is replaced only when a matching
		// entry is seen.
		String timeId = null ;
		// The loop does not stop at the first match, so the last matching entry in sorted order
		// wins. getTimeZone rebuilds the table on each call, so each name appears once.
		for (TimeZoneBean b : list) {
			// Matching is exact and case-sensitive, so 'london' or 'Europe/London' finds nothing.
			// Only the display form London matches, and it yields Europe/London.
			if(b.getTimeName().equals(name)){
				timeId = b.getTimeId();
			}
		}
		// Holds the identifier of the matching entry, e.g. Argentina/Salta gives
		// America/Argentina/Salta.
		return timeId ;
	}
	
	/**
	 * A non-static inner class, so each bean holds a reference to the TimeZonesGet that created
	 * it. It keeps an identifier and its display name together through the sort.
	 */
	class TimeZoneBean {

		/**
		 * timeId is the full Region/City form that getTimeZoneID returns; timeName is the shorter
		 * label that the comparator orders on and getTimeZone returns.
		 */
		private String timeId, timeName ;
		
		/**
		 * Argument order matters: identifier first, display name second. Swapping them would make
		 * getTimeZone sort and return the full identifiers, and getTimeZoneID would match on those
		 * instead.
		 */
		public TimeZoneBean(String timeId, String timeName) {
			this.timeId = timeId;
			this.timeName = timeName;
		}

		public String getTimeId() {
			return timeId;
		}

		/**
		 * A new identifier set here is what getTimeZoneID returns for that entry, but only until
		 * the next getTimeZone call discards the bean and creates fresh ones.
		 */
		public void setTimeId(String timeId) {
			this.timeId = timeId;
		}

		/**
		 * Read by both the comparator and getTimeZoneID, so the sort order and the lookup work on
		 * the same string.
		 */
		public String getTimeName() {
			return timeName;
		}

		/**
		 * Changing a name after getTimeZone has sorted would leave the list out of order and
		 * change which name getTimeZoneID matches, until the next getTimeZone call rebuilds every
		 * entry.
		 */
		public void setTimeName(String timeName) {
			this.timeName = timeName;
		}
	}
}
