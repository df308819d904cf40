#!/usr/bin/env python3
"""Makes the bundled database src/main/assets/prayer_times.db and the location arrays
src/main/res/values*/locations.xml (names in English, Arabic and Kurdish; table names in values/).

One table per location (named as its location_info entry) with a row for every day of the year:
month (1-12), day, time = "HH:mm|HH:mm|HH:mm|HH:mm|HH:mm|HH:mm" (fajr, sunrise, dhuhr, asr,
maghrib, isha), from the standard solar formulas (fajr 18 deg, isha 17 deg, asr at shadow
factor 1, sunrise/sunset at 0.833 deg) at the location's standard time zone. Table athkar holds
the morning (type 1) and evening (type 2) athkar. Run from the project root: python3 scripts/make_prayer_db.py
"""
import datetime, math, os, sqlite3

# (table, English, Arabic and Kurdish name, latitude, longitude, UTC offset); index 69 is
# Sulaymaniyah, the app's default. Every city keeps dhuhr at 11:xx or 12:xx local time all year.
LOCATIONS = [
    ("Erbil", "Erbil", "أربيل", "هەولێر", 36.1911, 44.0092, 3),
    ("Duhok", "Duhok", "دهوك", "دهۆک", 36.8669, 42.9503, 3),
    ("Kirkuk", "Kirkuk", "كركوك", "کەرکووک", 35.4681, 44.3922, 3),
    ("Halabja", "Halabja", "حلبجة", "هەڵەبجە", 35.1778, 45.9861, 3),
    ("Baghdad", "Baghdad", "بغداد", "بەغدا", 33.3152, 44.3661, 3),
    ("Basra", "Basra", "البصرة", "بەسرە", 30.5085, 47.7804, 3),
    ("Mosul", "Mosul", "الموصل", "مووسڵ", 36.345, 43.145, 3),
    ("Najaf", "Najaf", "النجف", "نەجەف", 32.0259, 44.3462, 3),
    ("Karbala", "Karbala", "كربلاء", "کەربەلا", 32.616, 44.0249, 3),
    ("Ranya", "Ranya", "رانية", "ڕانیە", 36.255, 44.883, 3),
    ("Koya", "Koya", "كويسنجق", "کۆیە", 36.0828, 44.6283, 3),
    ("Zakho", "Zakho", "زاخو", "زاخۆ", 37.1436, 42.6819, 3),
    ("Akre", "Akre", "عقرة", "ئاکرێ", 36.741, 43.893, 3),
    ("Soran", "Soran", "سوران", "سۆران", 36.653, 44.544, 3),
    ("Chamchamal", "Chamchamal", "جمجمال", "چەمچەماڵ", 35.533, 44.829, 3),
    ("Kalar", "Kalar", "كلار", "کەلار", 34.629, 45.322, 3),
    ("Khanaqin", "Khanaqin", "خانقين", "خانەقین", 34.348, 45.391, 3),
    ("Penjwen", "Penjwen", "بنجوين", "پێنجوێن", 35.623, 45.945, 3),
    ("Qaladiza", "Qaladiza", "قلعة دزة", "قەڵادزێ", 36.183, 45.128, 3),
    ("Darbandikhan", "Darbandikhan", "دربندخان", "دەربەندیخان", 35.113, 45.693, 3),
    ("SaidSadiq", "Said Sadiq", "سيد صادق", "سەیدسادق", 35.354, 45.866, 3),
    ("Tuzkhurmatu", "Tuz Khurmatu", "طوز خورماتو", "دووزخورماتوو", 34.886, 44.633, 3),
    ("Samarra", "Samarra", "سامراء", "سامەڕا", 34.198, 43.874, 3),
    ("Tikrit", "Tikrit", "تكريت", "تکریت", 34.607, 43.678, 3),
    ("Ramadi", "Ramadi", "الرمادي", "ڕومادی", 33.4258, 43.2994, 3),
    ("Fallujah", "Fallujah", "الفلوجة", "فەللووجە", 33.35, 43.7833, 3),
    ("Hillah", "Hillah", "الحلة", "حیللە", 32.4637, 44.4196, 3),
    ("Kut", "Kut", "الكوت", "کووت", 32.5128, 45.8182, 3),
    ("Amarah", "Amarah", "العمارة", "عەمارە", 31.8356, 47.1448, 3),
    ("Nasiriyah", "Nasiriyah", "الناصرية", "ناسریە", 31.0439, 46.2576, 3),
    ("Diwaniyah", "Diwaniyah", "الديوانية", "دیوانیە", 31.9929, 44.9255, 3),
    ("Samawah", "Samawah", "السماوة", "سەماوە", 31.3099, 45.2803, 3),
    ("Baqubah", "Baqubah", "بعقوبة", "بەعقووبە", 33.7466, 44.6437, 3),
    ("Tehran", "Tehran", "طهران", "تاران", 35.6892, 51.389, 3.5),
    ("Tabriz", "Tabriz", "تبريز", "تەورێز", 38.08, 46.2919, 3.5),
    ("Urmia", "Urmia", "أرومية", "ورمێ", 37.5527, 45.0761, 3.5),
    ("Sanandaj", "Sanandaj", "سنندج", "سنە", 35.3219, 46.9862, 3.5),
    ("Kermanshah", "Kermanshah", "كرمانشاه", "کرماشان", 34.3142, 47.065, 3.5),
    ("Mahabad", "Mahabad", "مهاباد", "مەهاباد", 36.7631, 45.7222, 3.5),
    ("Mardin", "Mardin", "ماردين", "ماردین", 37.3212, 40.7245, 3),
    ("Hakkari", "Hakkari", "هكاري", "هەکاری", 37.5744, 43.7408, 3),
    ("Diyarbakir", "Diyarbakir", "ديار بكر", "ئامەد", 37.9144, 40.2306, 3),
    ("Van", "Van", "وان", "وان", 38.5012, 43.373, 3),
    ("Damascus", "Damascus", "دمشق", "دیمەشق", 33.5138, 36.2765, 3),
    ("Aleppo", "Aleppo", "حلب", "حەلەب", 36.2021, 37.1343, 3),
    ("Qamishli", "Qamishli", "القامشلي", "قامیشلۆ", 37.0522, 41.2278, 3),
    ("Amman", "Amman", "عمّان", "عەممان", 31.9454, 35.9284, 3),
    ("Beirut", "Beirut", "بيروت", "بەیروت", 33.8938, 35.5018, 2),
    ("Jerusalem", "Jerusalem", "القدس", "قودس", 31.7683, 35.2137, 2),
    ("Cairo", "Cairo", "القاهرة", "قاهیرە", 30.0444, 31.2357, 2),
    ("Riyadh", "Riyadh", "الرياض", "ڕیاز", 24.7136, 46.6753, 3),
    ("Mecca", "Mecca", "مكة المكرمة", "مەککە", 21.3891, 39.8579, 3),
    ("Medina", "Medina", "المدينة المنورة", "مەدینە", 24.5247, 39.5692, 3),
    ("Jeddah", "Jeddah", "جدة", "جەددە", 21.4858, 39.1925, 3),
    ("Kuwait", "Kuwait", "الكويت", "کوەیت", 29.3759, 47.9774, 3),
    ("Doha", "Doha", "الدوحة", "دۆحە", 25.2854, 51.531, 3),
    ("Manama", "Manama", "المنامة", "مەنامە", 26.2285, 50.586, 3),
    ("AbuDhabi", "Abu Dhabi", "أبوظبي", "ئەبووزەبی", 24.4539, 54.3773, 4),
    ("Dubai", "Dubai", "دبي", "دوبەی", 25.2048, 55.2708, 4),
    ("Muscat", "Muscat", "مسقط", "مەسقەت", 23.588, 58.3829, 4),
    ("Sanaa", "Sanaa", "صنعاء", "سەنعا", 15.3694, 44.191, 3),
    ("Baku", "Baku", "باكو", "باکۆ", 40.4093, 49.8671, 4),
    ("Saqqez", "Saqqez", "سقز", "سەقز", 36.2499, 46.2735, 3.5),
    ("Marivan", "Marivan", "مريوان", "مەریوان", 35.5219, 46.1763, 3.5),
    ("Shaqlawa", "Shaqlawa", "شقلاوة", "شەقڵاوە", 36.4047, 44.3225, 3),
    ("Tunis", "Tunis", "تونس", "تونس", 36.8065, 10.1815, 1),
    ("Amadiya", "Amadiya", "العمادية", "ئامێدی", 37.0925, 43.4878, 3),
    ("Karachi", "Karachi", "كراتشي", "کەراچی", 24.8607, 67.0011, 5),
    ("Islamabad", "Islamabad", "إسلام آباد", "ئیسلام ئاباد", 33.6844, 73.0479, 5),
    ("Sulaymaniyah", "Sulaymaniyah", "السليمانية", "سلێمانی", 35.5613, 45.4306, 3),
]

KURSI = ("الله لا إله إلا هو الحي القيوم لا تأخذه سنة ولا نوم له ما في السماوات وما في الأرض",
         "خوا هیچ پەرستراوێک نییە جگە لەو، زیندووی ڕاگرە، نە وەنەوز و نە خەو نایگرێت، هەرچی لە ئاسمانەکان و زەویدایە هی ئەوە",
         "Allah, there is no god but He, the Living, the Sustainer; neither slumber nor sleep overtakes Him; His is all that is in the heavens and the earth")
IKHLAS = ("قل هو الله أحد الله الصمد لم يلد ولم يولد ولم يكن له كفوا أحد",
          "بڵێ: ئەو خوایە تاک و تەنهایە، خوا بێنیازە، نەی بووە و نە بووە، و هیچ کەسێک هاوتای نییە",
          "Say: He is Allah, the One; Allah, the Eternal; He begets not, nor was He begotten, and none is like Him")
FALAQ = ("قل أعوذ برب الفلق من شر ما خلق",
         "بڵێ: پەنا دەگرم بە پەروەردگاری بەرەبەیان لە خراپەی ئەوەی دروستی کردووە",
         "Say: I seek refuge in the Lord of the daybreak from the evil of what He has created")
NAS = ("قل أعوذ برب الناس ملك الناس إله الناس من شر الوسواس الخناس",
       "بڵێ: پەنا دەگرم بە پەروەردگاری خەڵکی، پادشای خەڵکی، پەرستراوی خەڵکی، لە خراپەی وەسوەسەچی خۆشاردەرەوە",
       "Say: I seek refuge in the Lord of mankind, the King of mankind, the God of mankind, from the evil of the retreating whisperer")
BISMILLAH = ("بسم الله الذي لا يضر مع اسمه شيء في الأرض ولا في السماء وهو السميع العليم",
             "بە ناوی ئەو خوایەی کە لەگەڵ ناوەکەیدا هیچ شتێک لە زەوی و ئاسماندا زیان ناگەیەنێت، و ئەو بیسەر و زانایە",
             "In the name of Allah, with whose name nothing on earth or in heaven can harm, and He is the All-Hearing, the All-Knowing")
# (type, sort, text, repeat_times, meaning_ku, meaning_en); sort is text, ordered as a number.
ATHKAR = [
    (1, "1",) + KURSI[:1] + (1,) + KURSI[1:], (1, "2",) + IKHLAS[:1] + (3,) + IKHLAS[1:],
    (1, "3",) + FALAQ[:1] + (3,) + FALAQ[1:], (1, "4",) + NAS[:1] + (3,) + NAS[1:],
    (1, "5", "أصبحنا وأصبح الملك لله والحمد لله لا إله إلا الله وحده لا شريك له له الملك وله الحمد وهو على كل شيء قدير", 1,
     "بەیانیمان کردەوە و موڵک بۆ خوا بەیانی کردەوە، سوپاس بۆ خوا، هیچ پەرستراوێک نییە جگە لە خوای تاک و بێهاوبەش",
     "We have reached the morning and the dominion belongs to Allah; praise be to Allah; there is no god but Allah alone, without partner"),
    (1, "6", "اللهم بك أصبحنا وبك أمسينا وبك نحيا وبك نموت وإليك النشور", 1,
     "خوایە بە تۆ بەیانیمان کردەوە و بە تۆ ئێوارەمان کردەوە، بە تۆ دەژین و بە تۆ دەمرین و زیندووبوونەوە بۆ لای تۆیە",
     "O Allah, by You we reach the morning and the evening, by You we live and die, and to You is the resurrection"),
    (1, "7", "اللهم أنت ربي لا إله إلا أنت خلقتني وأنا عبدك وأنا على عهدك ووعدك ما استطعت أعوذ بك من شر ما صنعت أبوء لك بنعمتك علي وأبوء بذنبي فاغفر لي فإنه لا يغفر الذنوب إلا أنت", 1,
     "خوایە تۆ پەروەردگاری منیت، هیچ پەرستراوێک نییە جگە لە تۆ، تۆ دروستت کردووم و من بەندەی تۆم، لێم خۆشبە چونکە کەس جگە لە تۆ لە گوناهەکان خۆش نابێت",
     "O Allah, You are my Lord; there is no god but You; You created me and I am Your servant; forgive me, for none forgives sins but You"),
    (1, "8", "رضيت بالله ربا وبالإسلام دينا وبمحمد صلى الله عليه وسلم نبيا", 3,
     "ڕازیم بە خوا وەک پەروەردگار، بە ئیسلام وەک ئایین و بە موحەممەد (د.خ) وەک پێغەمبەر",
     "I am pleased with Allah as Lord, with Islam as religion and with Muhammad (peace be upon him) as Prophet"),
    (1, "9",) + BISMILLAH[:1] + (3,) + BISMILLAH[1:],
    (1, "10", "حسبي الله لا إله إلا هو عليه توكلت وهو رب العرش العظيم", 7,
     "خوا بەسمە، هیچ پەرستراوێک نییە جگە لەو، پشتم بەو بەستووە و ئەو پەروەردگاری عەرشی گەورەیە",
     "Allah is sufficient for me; there is no god but He; in Him I trust, and He is the Lord of the Mighty Throne"),
    (1, "11", "سبحان الله وبحمده", 100, "پاک و بێگەردی بۆ خوا و سوپاس بۆ ئەو", "Glory be to Allah and praise be to Him"),
    (2, "1",) + KURSI[:1] + (1,) + KURSI[1:], (2, "2",) + IKHLAS[:1] + (3,) + IKHLAS[1:],
    (2, "3",) + FALAQ[:1] + (3,) + FALAQ[1:], (2, "4",) + NAS[:1] + (3,) + NAS[1:],
    (2, "5", "أمسينا وأمسى الملك لله والحمد لله لا إله إلا الله وحده لا شريك له له الملك وله الحمد وهو على كل شيء قدير", 1,
     "ئێوارەمان کردەوە و موڵک بۆ خوا ئێوارەی کردەوە، سوپاس بۆ خوا، هیچ پەرستراوێک نییە جگە لە خوای تاک و بێهاوبەش",
     "We have reached the evening and the dominion belongs to Allah; praise be to Allah; there is no god but Allah alone, without partner"),
    (2, "6", "اللهم بك أمسينا وبك أصبحنا وبك نحيا وبك نموت وإليك المصير", 1,
     "خوایە بە تۆ ئێوارەمان کردەوە و بە تۆ بەیانیمان کردەوە، بە تۆ دەژین و بە تۆ دەمرین و گەڕانەوە بۆ لای تۆیە",
     "O Allah, by You we reach the evening and the morning, by You we live and die, and to You is the return"),
    (2, "7", "أعوذ بكلمات الله التامات من شر ما خلق", 3,
     "پەنا دەگرم بە وشە تەواوەکانی خوا لە خراپەی ئەوەی دروستی کردووە",
     "I seek refuge in the perfect words of Allah from the evil of what He has created"),
    (2, "8",) + BISMILLAH[:1] + (3,) + BISMILLAH[1:],
]


def prayer_times(date, lat, lon, tz):
    """Returns the six times in hours of local standard time."""
    d = (datetime.datetime(date.year, date.month, date.day, 12) - datetime.datetime(2000, 1, 1, 12)).days - lon / 360
    rad, deg = math.radians, math.degrees
    g = rad(357.529 + 0.98560028 * d)
    q = 280.459 + 0.98564736 * d
    ecl = rad(23.439 - 0.00000036 * d)
    lam = rad(q + 1.915 * math.sin(g) + 0.020 * math.sin(2 * g))
    decl = math.asin(math.sin(ecl) * math.sin(lam))
    ra = deg(math.atan2(math.cos(ecl) * math.sin(lam), math.cos(lam))) / 15
    eqt = q / 15 - ra
    eqt = (eqt + 12) % 24 - 12
    noon = 12 + tz - lon / 15 - eqt
    phi = rad(lat)

    def hour_angle(altitude):
        return deg(math.acos((math.sin(rad(altitude)) - math.sin(decl) * math.sin(phi))
                             / (math.cos(decl) * math.cos(phi)))) / 15

    asr_altitude = deg(math.atan(1 / (1 + math.tan(abs(phi - decl)))))
    return [noon - hour_angle(-18), noon - hour_angle(-0.833), noon, noon + hour_angle(asr_altitude),
            noon + hour_angle(-0.833), noon + hour_angle(-17)]


def hhmm(hours):
    minutes = int(round(hours * 60)) % (24 * 60)
    return "%02d:%02d" % (minutes // 60, minutes % 60)


def main():
    db_path = "src/main/assets/prayer_times.db"
    os.makedirs(os.path.dirname(db_path), exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    days = [datetime.date(2024, 1, 1) + datetime.timedelta(days=i) for i in range(366)]
    for table, _, _, _, lat, lon, tz in LOCATIONS:
        db.execute("CREATE TABLE %s (month INTEGER, day INTEGER, time TEXT)" % table)
        db.executemany("INSERT INTO %s VALUES (?, ?, ?)" % table,
                       [(d.month, d.day, "|".join(hhmm(t) for t in prayer_times(d, lat, lon, tz))) for d in days])
    db.execute("CREATE TABLE athkar (text TEXT, repeat_times INTEGER, meaning_ku TEXT, meaning_en TEXT, type INTEGER, sort TEXT)")
    # Inserted in reverse so the order comes from the sort column alone.
    db.executemany("INSERT INTO athkar VALUES (?, ?, ?, ?, ?, ?)",
                   [(t, r, ku, en, kind, s) for kind, s, t, r, ku, en in reversed(ATHKAR)])
    db.commit()
    db.execute("VACUUM")
    db.close()

    def array(name, values):
        return '    <string-array name="%s">\n%s    </string-array>\n' % (
            name, "".join("        <item>%s</item>\n" % v for v in values))
    for folder, column in (("values", 1), ("values-ar", 2), ("values-ar-rEG", 3)):
        with open("src/main/res/%s/locations.xml" % folder, "w") as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by scripts/make_prayer_db.py -->\n<resources>\n'
                    + array("location_names", [l[column] for l in LOCATIONS])
                    + (array("location_info", [l[0] for l in LOCATIONS]) if column == 1 else "") + "</resources>\n")


if __name__ == "__main__":
    main()
