{"AlertDialogShow": true, "MaxAds": 2, "AdsID_1": "com.example.firstad", "AdsID_2": "com.example.secondad"}
